/*
 * Spring component key that identifies the prefix tree of string field values.
 */
package jetbrains.charisma.customfields.simple.string

import jetbrains.youtrack.parser.api.PrefixIterableKeyKt

import org.springframework.stereotype.Component

@Component
open class StringTreeKey : PrefixIterableKeyKt<StringFieldValue>
