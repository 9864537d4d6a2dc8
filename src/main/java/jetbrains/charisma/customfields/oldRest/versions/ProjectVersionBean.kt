/*
 * Turns one project version into a version element. Its release date, released flag and archived
 * flag become XML attributes next to whatever BundleElementBean writes.
 */
package jetbrains.charisma.customfields.oldRest.versions

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleElementBean
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion

@XmlRootElement(name = "version")
@XmlType(name = "ProjectVersionBean")
@XmlAccessorType(XmlAccessType.FIELD)
class ProjectVersionBean(version: XdProjectVersion? = null) : BundleElementBean(version) {
    @XmlAttribute(name = "releaseDate")
    var releaseDate: Long? = null

    @XmlAttribute(name = "released")
    var released: Boolean? = null

    @XmlAttribute(name = "archived")
    var archived: Boolean? = null

    /**
     * With no version, all three values stay null, and JAXB leaves those attributes out of the XML
     * entirely.
     */
    init {
        this.releaseDate = version?.releaseDate
        this.released = version?.released
        this.archived = version?.archived
    }
}
