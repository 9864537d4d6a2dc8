/*
 * Spring component declaring a collection key typed to BaseFieldValue of XdState; it holds single
 * state values, where StateGroupTreeKey holds group values.
 */
package jetbrains.charisma.customfields.complex.state.parser

import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component
class StateTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdState>>
