/*
 * Writes an owned-field bundle as XML. Its owned-field children become a list of value elements
 * after the base bundle data.
 */
package jetbrains.charisma.customfields.oldRest.ownedEnum

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleBean
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filterIsInstance

@XmlRootElement(name = "ownedFieldBundle")
@XmlType(name = "OwnedFieldBundleBean")
@XmlAccessorType(XmlAccessType.FIELD)
class OwnedFieldBundleBean(bundle: XdOwnedFieldBundle? = null) : BundleBean(bundle) {

    /**
     * Only XdOwnedField children are kept, sorted by ordinal, so ordinals 2, 0, 1 are written as
     * 0, 1, 2. A null bundle leaves the list null, and no value elements are written.
     */
    @XmlElement(name = "value")
    var ownedField = bundle?.children
            ?.filterIsInstance(XdOwnedField)
            ?.asSequence()
            ?.sortedBy { it.ordinal }
            ?.map { OwnedFieldBean(it) }
            ?.toList()
}
