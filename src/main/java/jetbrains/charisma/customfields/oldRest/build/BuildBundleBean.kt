/*
 * Serializes a builds bundle together with all its builds as nested build elements, each converted
 * through BuildBean.
 */
package jetbrains.charisma.customfields.oldRest.build

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleBean
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle

import kotlinx.dnq.query.asSequence

@XmlRootElement(name = "buildBundle")
@XmlType(name = "BuildBundleBean")
@XmlAccessorType(XmlAccessType.FIELD)
class BuildBundleBean(bundle: XdBuildsBundle? = null) : BundleBean(bundle) {
    /**
     * sortedElements is sorted again by ascending ordinal, so ordinals 3, 1, 2 are written as 1,
     * 2, 3; a null bundle leaves build null.
     */
    @XmlElement(name = "build")
    var build: List<BuildBean>? = bundle?.sortedElements?.asSequence()?.sortedBy { it.ordinal }?.map { BuildBean(it) }?.toList()
}
