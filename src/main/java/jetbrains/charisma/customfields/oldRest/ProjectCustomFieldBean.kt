/*
 * Extends the project custom field reference (name and url) with full details for XML or JSON
 * output. It adds the type name, the empty-value text, whether the field may be empty, extra
 * parameters as name/value properties, and default values as presentations. Every value is
 * computed once at construction from the given XdProjectCustomField.
 */
package jetbrains.charisma.customfields.oldRest

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.smartadmin.rest.Property
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.gaprest.db.util.fromXdEntity

/**
 * The parameter defaults to null, yet every property below dereferences field with !!, so a
 * non-null field is required here; only the superclass tolerates null.
 */
@XmlRootElement(name = "projectCustomField")
@XmlType(name = "ProjectCustomField")
@XmlAccessorType(XmlAccessType.FIELD)
class ProjectCustomFieldBean(field: XdProjectCustomField? = null) : ProjectCustomFieldRef(field) {
    @XmlAttribute(name = "type")
    val type = field!!.prototype.type.name

    @XmlAttribute(name = "emptyText")
    val emptyText = field!!.nullValueText

    @XmlAttribute(name = "canBeEmpty")
    val canBeEmpty = field!!.canBeEmpty

    /**
     * Each additionalParameters entry becomes one param element, and its key is cast to String.
     */
    @XmlElement(name = "param")
    val param = field!!.additionalParameters.entries.map { (first, second) -> Property(first as String, second) }

    /**
     * Each default value goes through fromXdEntity and is rendered by the field's
     * singleValueRenderer at DetalizationLevel.API; the cast requires that renderer to be a
     * FieldValueRenderer.
     */
    @XmlElement(name = "defaultValue")
    val defaultValue = field!!.defaultValues.map {
        (field.singleValueRenderer as FieldValueRenderer).getPresentation(it.fromXdEntity(), DetalizationLevel.API)
    }
}
