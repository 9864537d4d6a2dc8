/*
 * Spring component that serves as the key for the integer prefix tree.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.youtrack.parser.api.PrefixIterableKey
import org.springframework.stereotype.Component

@Component
class IntegerTreeKey : PrefixIterableKey<IntegerFieldValue>
