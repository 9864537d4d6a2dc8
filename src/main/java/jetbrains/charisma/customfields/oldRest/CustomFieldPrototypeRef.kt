/*
 * Writes a reference to a custom field prototype: its name, its localized name, and a URL that the
 * prototypes resource builds from the name. The prototype must be non-null.
 */
package jetbrains.charisma.customfields.oldRest

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype

@XmlRootElement(name = "customFieldPrototype")
@XmlType(name = "CustomFieldPrototypeRef")
@XmlAccessorType(XmlAccessType.FIELD)
open class CustomFieldPrototypeRef(prototype: XdAbstractCustomFieldPrototype? = null) {
    @XmlAttribute(name = "name")
    val name: String = prototype!!.name

    @XmlAttribute(name = "localizedName")
    val localizedName: String? = prototype!!.localizedName

    /**
     * Reads name, which works only because name is declared above and initializers run in
     * declaration order.
     */
    @XmlAttribute(name = "url")
    val url: String = OldRestCustomFieldsPrototypesResource.urlOf(name).toString()
}
