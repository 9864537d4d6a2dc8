// Stand-in for the host's query-language values (jetbrains.charisma.parser.filter): the values of the "tag"
// field: a tag, and "untagged".
package jetbrains.charisma.parser.filter

import kotlinx.dnq.XdEntity

open class TagFieldValue(tag: XdEntity, name: String, description: String?, matchingStart: Int) :
    EntityFieldValue<XdEntity>(tag, name, description, matchingStart)

open class UntaggedFieldValue(name: String, description: String?) : NullableFieldValue<XdEntity>(null, name, description, 0)
