/*
 * Serializes a bundle to an XML element whose only content is a name attribute, which is left out
 * when no bundle is given.
 */
package jetbrains.charisma.customfields.oldRest

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute

import jetbrains.charisma.customfields.persistence.fields.XdBundle

@XmlAccessorType(XmlAccessType.FIELD)
open class BundleBean(bundle: XdBundle<*>? = null) {
    @XmlAttribute(name = "name")
    var name: String? = bundle?.name
}
