/*
 * Serializes one enum field entity as an XML value element, carrying its localized name as an
 * attribute alongside what the parent bundle-element bean writes.
 */
package jetbrains.charisma.customfields.oldRest.enumeration

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleElementBean
import jetbrains.charisma.customfields.persistence.fields.XdEnumField

@XmlRootElement(name = "value")
@XmlType(name = "EnumFieldBean")
@XmlAccessorType(XmlAccessType.FIELD)
class EnumFieldBean : BundleElementBean {
    /**
     * JAXB needs this no-argument constructor; passing null leaves localizedName null.
     */
    constructor() : this(null)
    constructor(enumField: XdEnumField?) : super(enumField) {
        localizedName = enumField?.localizedName
    }

    @XmlAttribute(name = "localizedName")
    var localizedName: String? = null
}
