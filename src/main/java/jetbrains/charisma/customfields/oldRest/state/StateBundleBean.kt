/*
 * Writes a state bundle as XML, with its state children listed as state elements after the base
 * bundle data.
 */
package jetbrains.charisma.customfields.oldRest.state

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleBean
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filterIsInstance

@XmlRootElement(name = "stateBundle")
@XmlType(name = "StateBundleBean")
@XmlAccessorType(XmlAccessType.FIELD)
class StateBundleBean(bundle: XdStatesBundle? = null) : BundleBean(bundle) {
    /**
     * Children that are not XdState are dropped, and the rest are sorted by ordinal. A null bundle
     * gives a null list, so no state elements are written.
     */
    @XmlElement(name = "state")
    var state = bundle?.children
            ?.filterIsInstance(XdState)
            ?.asSequence()
            ?.sortedBy { it.ordinal }
            ?.map { StateBean(it) }
            ?.toList()
}
