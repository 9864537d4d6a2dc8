/*
 * Writes a state element as XML. It adds the resolved flag and the localized name as attributes to
 * the base element output.
 */
package jetbrains.charisma.customfields.oldRest.state

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleElementBean
import jetbrains.charisma.customfields.persistence.fields.XdState

/**
 * Because the constructor parameter defaults to null, JAXB gets a no-argument constructor. Both
 * attributes then stay null and are omitted.
 */
@XmlRootElement(name = "state")
@XmlType(name = "StateBean")
@XmlAccessorType(XmlAccessType.FIELD)
class StateBean(state: XdState? = null) : BundleElementBean(state) {
    @XmlAttribute(name = "isResolved")
    var isResolved = state?.isResolved

    @XmlAttribute(name = "localizedName")
    var localizedName = state?.localizedName
}
