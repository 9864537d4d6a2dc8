/*
 * Extends the prototype reference with the full description: the type name, the privacy flag,
 * default visibility, the auto-attach flag and one defaultParam child per default entry. Every
 * property reads the prototype through !!, so construction needs a non-null prototype.
 */
package jetbrains.charisma.customfields.oldRest

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype

@XmlRootElement(name = "customFieldPrototype")
@XmlType(name = "CustomFieldPrototypeBean")
@XmlAccessorType(XmlAccessType.FIELD)
class CustomFieldPrototypeBean(prototype: XdCustomFieldPrototype? = null): CustomFieldPrototypeRef(prototype) {
    @XmlAttribute(name = "type")
    val type: String = prototype!!.type.name

    /**
     * Kept nullable, so a prototype whose defaults leave privacy unset writes no isPrivate
     * attribute.
     */
    @XmlAttribute(name = "isPrivate")
    val isPrivate: Boolean? = prototype!!.defaults.isPrivate

    @XmlAttribute(name = "visibleByDefault")
    val visibleByDefault: Boolean = prototype!!.defaultVisibility

    @XmlAttribute(name = "autoAttached")
    val autoAttached: Boolean = prototype!!.autoAttached

    /**
     * The type builds the default map for this prototype, and each entry becomes one defaultParam
     * in the map's iteration order.
     */
    @XmlElement(name = "defaultParam")
    val defaultParam: List<CustomFieldDefaultsBean> =
        prototype!!.type.getDefaults(prototype).map { CustomFieldDefaultsBean(it.key, it.value) }
}
