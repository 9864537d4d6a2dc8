/*
 * Writes a reference to a custom field type as a customFieldType element with two attributes: the
 * type's name and the URL that the types resource builds from that name.
 */
package jetbrains.charisma.customfields.oldRest

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.plugins.CustomFieldType

@XmlRootElement(name = "customFieldType")
@XmlType(name = "CustomFieldTypeRef")
@XmlAccessorType(XmlAccessType.FIELD)
class CustomFieldTypeRef(type: CustomFieldType<*, *>? = null) {
    @XmlAttribute(name = "name")
    val name = type!!.name

    /**
     * Relies on name being initialized above it.
     */
    @XmlAttribute(name = "url")
    val url = OldRestCustomTypesResource.urlOf(name).toString()
}
