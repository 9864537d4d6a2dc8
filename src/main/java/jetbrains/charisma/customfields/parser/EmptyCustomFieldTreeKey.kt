/*
 * Spring bean "emptyCustomFieldTreeKey": the prefix-tree key type for empty custom-field values.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.youtrack.parser.api.PrefixIterableKeyKt
import org.springframework.stereotype.Component

@Component("emptyCustomFieldTreeKey")
class EmptyCustomFieldTreeKey : PrefixIterableKeyKt<EmptyCustomFieldValue>
