/*
 * Gives a project versions bundle a JAXB reference form with root element versionBundle. It
 * declares no members of its own, so its content comes entirely from BundleElementRef and the
 * bundle passed in.
 */
package jetbrains.charisma.customfields.oldRest.versions

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleElementRef
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle

@XmlRootElement(name = "versionBundle")
@XmlType(name = "ProjectVersionBundleRef")
@XmlAccessorType(XmlAccessType.FIELD)
class ProjectVersionBundleRef(bundle: XdProjectVersionsBundle? = null) : BundleElementRef(bundle) {}
