// Stand-in for the host's internal REST beans (jetbrains.charisma.restInternal): the JAXB bean of a suggestion list
// (the prefix, the caret position and the suggested items).
package jetbrains.charisma.restInternal

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "suggest")
@XmlAccessorType(XmlAccessType.FIELD)
open class JaxbSuggest(
    @field:XmlAttribute var prefix: String? = null,
    @field:XmlAttribute var caret: Int = 0,
    items: Iterable<*>? = null
) {
    @field:XmlElement(name = "item")
    var items: MutableList<Any?> = items?.toMutableList() ?: ArrayList()
}
