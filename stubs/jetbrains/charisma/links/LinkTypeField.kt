// Stand-in for the host's query-language field of an issue link type (jetbrains.charisma.links): a link type
// (its IssueLinkPrototype entity) taken in one direction, and the parser node that names it.
package jetbrains.charisma.links

import jetbrains.charisma.links.persistent.LinkDirection
import jetbrains.exodus.entitystore.Entity

class DirectedLinkType(val prototype: Entity, val direction: LinkDirection)

class LinkTypeField(val link: DirectedLinkType)

open class LinkTypeFieldNode(val field: LinkTypeField)
