// Stand-in for the host's notification rule entity (jetbrains.youtrack.persistent): a user's rule on a saved
// search or project; each RuleType is a flag stored under its name.
package jetbrains.youtrack.persistent

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.watchFolder.RuleType
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.xdLink1

class XdWatchRule(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdWatchRule>("WatchRule", LegacyStoreContainer) {
        fun findOrNew(user: XdUser, folder: XdEntity): XdWatchRule =
            all().asSequence().firstOrNull { it.user == user && it.folderEntity == folder.entity }
                ?: new { this.user = user; DirectedAssociationSemantics.setToOne(entity, "folder", folder.entity) }
    }

    var user: XdUser by xdLink1(XdUser)
    val folderEntity: Entity? get() = entity.getLink("folder")

    operator fun get(type: RuleType): Boolean = entity.getProperty(type.name) == true

    operator fun set(type: RuleType, value: Boolean) {
        PrimitiveAssociationSemantics.set(entity, type.name, value)
    }
}
