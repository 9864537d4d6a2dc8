/*
 * Reference form of a state bundle. It uses the same root element name, stateBundle, as
 * StateBundleBean, but it has a separate XML type name and no fields of its own.
 */
package jetbrains.charisma.customfields.oldRest.state

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleElementRef
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle

@XmlRootElement(name = "stateBundle")
@XmlType(name = "StateBundleRef")
@XmlAccessorType(XmlAccessType.FIELD)
class StateBundleRef(bundle: XdStatesBundle? = null) : BundleElementRef(bundle)
