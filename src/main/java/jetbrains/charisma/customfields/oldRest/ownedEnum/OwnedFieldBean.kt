/*
 * Writes an owned bundle element as XML for the old REST layer. It adds the owner's login as an
 * attribute to what the base element bean writes.
 */
package jetbrains.charisma.customfields.oldRest.ownedEnum

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleElementBean
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField

@XmlRootElement(name = "ownedField")
@XmlType(name = "OwnedFieldBean")
@XmlAccessorType(XmlAccessType.FIELD)
class OwnedFieldBean(enumField: XdOwnedField? = null) : BundleElementBean(enumField) {

    /**
     * This is null when there is no field or the field has no owner, and JAXB then leaves the
     * attribute out.
     */
    @XmlAttribute(name = "owner")
    var owner: String? = enumField?.owner?.login
}
