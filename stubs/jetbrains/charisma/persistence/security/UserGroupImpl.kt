// Stand-in for the host's legacy user-group class (jetbrains.charisma.persistence.security): registered as the
// persistent class of "UserGroup"; gives the members of a group as raw entities.
package jetbrains.charisma.persistence.security

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.toXd

open class UserGroupImpl : BasePersistentClassImpl() {
    companion object {
        @JvmStatic
        fun getAllUsersGroupNameInLocale(): String = XdUserGroup.ALL_USERS_GROUP_NAME
    }

    open fun getUsers(group: Entity): Iterable<Entity> = group.toXd<XdUserGroup>().aggregatedUsers.asIterable().map { it.entity }
}
