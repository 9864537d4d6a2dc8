/*
 * Spring component declaring a collection key typed to GroupStateFieldValue.
 */
package jetbrains.charisma.customfields.complex.state.parser

import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component
class StateGroupTreeKey : IdentityPrefixCollectionKey<GroupStateFieldValue>
