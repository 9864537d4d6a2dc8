/*
 * Declares, as a Spring component, a prefix-iterable tree key typed to FloatFieldValue, with no
 * members of its own.
 */
package jetbrains.charisma.customfields.simple.floatType

import jetbrains.youtrack.parser.api.PrefixIterableKeyKt
import org.springframework.stereotype.Component

@Component
open class FloatTreeKey : PrefixIterableKeyKt<FloatFieldValue> {}
