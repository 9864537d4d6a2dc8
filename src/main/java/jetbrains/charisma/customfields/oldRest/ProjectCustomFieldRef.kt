/*
 * Serializes a short reference to a project custom field: its prototype name and its URL within
 * the owning project, built by OldRestProjectCustomFieldsResource.urlOf. With a null field both
 * attributes stay null, which lets the no-argument constructor work.
 */
package jetbrains.charisma.customfields.oldRest

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.persistence.XdProjectCustomField

@XmlRootElement(name = "projectCustomField")
@XmlType(name = "ProjectCustomFieldRef")
@XmlAccessorType(XmlAccessType.FIELD)
open class ProjectCustomFieldRef(field: XdProjectCustomField? = null) {
    @XmlAttribute(name = "name")
    val name = field?.prototype?.name

    @XmlAttribute(name = "url")
    val url = field?.let { OldRestProjectCustomFieldsResource.urlOf(it.project, it.prototype.name).toString() }
}
