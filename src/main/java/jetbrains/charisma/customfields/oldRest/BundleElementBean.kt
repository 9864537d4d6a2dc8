/*
 * Serializes one bundle element as XML, with its name as the element's text and its description
 * and color index as attributes. All three stay null when the bean is built without a field.
 */
package jetbrains.charisma.customfields.oldRest

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlValue

import jetbrains.charisma.customfields.persistence.fields.XdField

@XmlAccessorType(XmlAccessType.FIELD)
open class BundleElementBean(build: XdField? = null) {
    @XmlAttribute(name = "description")
    var description: String? = build?.description

    // a zero color index is not written out
    @XmlAttribute(name = "colorIndex")
    var colorIndex: Int? = build?.colorIndex?.takeIf { it != 0 }

    @XmlValue
    var value: String? = build?.name
}
