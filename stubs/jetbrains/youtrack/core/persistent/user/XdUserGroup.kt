// Stand-in for the host's user group entity (jetbrains.youtrack.core.persistent.user): a named set of users;
// the "All Users" group (allUsersGroup = true) contains every user without listing them.
package jetbrains.youtrack.core.persistent.user

import jetbrains.charisma.persistence.security.UserGroupImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdUserGroup(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserGroup>("UserGroup", LegacyStoreContainer) {
        const val ALL_USERS_GROUP_NAME = "All Users"

        init {
            DnqUtils.setPersistentClassInstance("UserGroup", UserGroupImpl())
        }

        fun find(name: String): XdUserGroup? = query(XdUserGroup::name eq name).firstOrNull()
    }

    var name by xdRequiredStringProp()
    var description by xdStringProp()
    var allUsersGroup by xdBooleanProp()
    val users: XdMutableQuery<XdUser> by manyToMany("groups")

    /** The members: every user for the "All Users" group, else the listed users. */
    val aggregatedUsers: XdQuery<XdUser> get() = if (allUsersGroup) XdUser.all() else users
}
