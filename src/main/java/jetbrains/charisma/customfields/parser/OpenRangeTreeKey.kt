/*
 * Spring component registered as "openRangeTreeKey": a prefix-iterable key over
 * OpenRangeFieldValue with no members of its own.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.youtrack.parser.api.PrefixIterableKeyKt
import org.springframework.stereotype.Component

@Component("openRangeTreeKey")
class OpenRangeTreeKey : PrefixIterableKeyKt<OpenRangeFieldValue>
