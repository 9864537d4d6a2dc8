/*
 * Serializes one build from a builds bundle as a bundle element, adding an assembleDate attribute
 * copied from the XdBuild as a Long; the attribute is null when no build is given.
 */
package jetbrains.charisma.customfields.oldRest.build

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleElementBean
import jetbrains.charisma.customfields.persistence.fields.XdBuild

@XmlRootElement(name = "build")
@XmlType(name = "BuildBean")
@XmlAccessorType(XmlAccessType.FIELD)
class BuildBean(build: XdBuild? = null) : BundleElementBean(build) {
    @XmlAttribute(name = "assembleDate")
    var assembleDate: Long? = build?.assembleDate
}
