// Stand-in for the host's reaction entity (jetbrains.youtrack.persistent.reaction): an emoji a user put on a comment.
package jetbrains.youtrack.persistent.reaction

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

class XdReaction(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdReaction>("Reaction", LegacyStoreContainer)

    var author: XdUser by xdLink1(XdUser)
    var reaction by xdRequiredStringProp()
}
