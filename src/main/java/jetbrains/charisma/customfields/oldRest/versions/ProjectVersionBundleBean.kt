/*
 * Builds the versions element for a project versions bundle. Each version child becomes a
 * ProjectVersionBean, listed in ordinal order.
 */
package jetbrains.charisma.customfields.oldRest.versions

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleBean
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filterIsInstance

@XmlRootElement(name = "versions")
@XmlType(name = "ProjectVersionBundleBean")
@XmlAccessorType(XmlAccessType.FIELD)
class ProjectVersionBundleBean(bundle: XdProjectVersionsBundle? = null) : BundleBean(bundle) {
    @XmlElement(name = "version")
    var version: List<ProjectVersionBean>? = null

    /**
     * Children that are not XdProjectVersion are dropped before sorting, and sortedBy is stable,
     * so equal ordinals keep their query order. A null bundle leaves version null, so no version
     * elements are written.
     */
    init {
        this.version = bundle?.children
                ?.filterIsInstance(XdProjectVersion)
                ?.asSequence()
                ?.sortedBy { version -> version.ordinal }
                ?.map { version -> ProjectVersionBean(version) }
                ?.toList()
    }
}
