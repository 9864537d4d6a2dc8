// Stand-in for the host's internal REST beans (jetbrains.charisma.restInternal): the JAXB bean of a suggestion list
// (the prefix, the caret position and the suggested items).
package jetbrains.charisma.restInternal

import jetbrains.youtrack.parser.base.SuggestItem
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
    /** A suggested item as JAXB writes it (the items given are the parser's `SuggestItem`s, unknown to JAXB). */
    @XmlAccessorType(XmlAccessType.FIELD)
    class Item(var option: String? = null, var description: String? = null)

    @field:XmlElement(name = "item")
    var items: MutableList<Item> = items?.map { (it as SuggestItem).let { s -> Item(s.option, s.description) } }?.toMutableList() ?: ArrayList()
}
