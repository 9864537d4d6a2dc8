/*
 * Declares the reference form of a builds bundle, written as a buildBundle root element that
 * carries only what BundleElementRef provides; the bundle, null or not, is passed straight to that
 * superclass.
 */
package jetbrains.charisma.customfields.oldRest.build

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleElementRef
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle

@XmlRootElement(name = "buildBundle")
@XmlType(name = "BuildBundleRef")
@XmlAccessorType(XmlAccessType.FIELD)
class BuildBundleRef(bundle: XdBuildsBundle? = null) : BundleElementRef(bundle)
