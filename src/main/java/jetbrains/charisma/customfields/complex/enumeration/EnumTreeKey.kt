/*
 * Declares the Spring component "enumTreeKey", a prefix collection key whose values are
 * BaseFieldValue wrappers of XdEnumField.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component("enumTreeKey")
open class EnumTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdEnumField>>
