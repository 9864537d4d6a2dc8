/*
 * Holds one name/value pair from a custom field prototype's defaults and writes it as a
 * defaultParam element with both as attributes. Null parts are left out.
 */
package jetbrains.charisma.customfields.oldRest

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

@XmlRootElement(name = "defaultParam")
@XmlType(name = "CustomFieldDefaultsBean")
@XmlAccessorType(XmlAccessType.FIELD)
class CustomFieldDefaultsBean(
    @XmlAttribute(name = "name")
    val name: String? = null,

    @XmlAttribute(name = "value")
    val value: String? = null)
