// Stand-in for the host's REST entity of user groups (jetbrains.charisma.persistent.security): a gap REST entity
// over XdUserGroup; a group sent by a client is found by id, name or Hub id (ringId).
package jetbrains.charisma.persistent.security

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import kotlinx.dnq.query.asSequence

open class UserGroup : DatabaseEntity() {
    override val xdEntity by entityDelegate<XdUserGroup>()

    var name by string()
    var ringId by string()

    companion object {
        private fun wrap(group: XdUserGroup) = XodusDatabase.wrap(UserGroup::class.java, group.entity)

        /** The stored group with the Hub id of [group], or null. */
        fun fromRing(group: UserGroup): UserGroup? = group.ringId?.let { ringId ->
            XdUserGroup.all().asSequence().firstOrNull { it.entity.getProperty("ringId") == ringId }?.let(::wrap)
        }

        /** The stored group sent as [group] (by id, else Hub id, else name), or null. */
        fun find(group: UserGroup): UserGroup? = when {
            group.isStored -> group
            group.id.isNotEmpty() -> XdUserGroup.all().asSequence().firstOrNull { it.entityId.toString() == group.id }?.let(::wrap)
            group.ringId != null -> fromRing(group)
            else -> group.name?.let { XdUserGroup.find(it) }?.let(::wrap)
        }

        /** Like [find], but a group that is not found is a bad request. */
        fun updateNotNull(group: UserGroup): UserGroup =
            find(group) ?: throw LocalizedBadRequestException("UserGroup.not_found")
    }
}
