// Stand-in for the host's user group service (jetbrains.youtrack.api.service).
package jetbrains.youtrack.api.service

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains

class UserGroupService {
    /**
     * The group of [user] that matters most to [viewer] (one they share, if any), other than "All Users";
     * the smallest such group.
     */
    fun getMostRelatedGroup(viewer: XdUser?, user: XdUser): XdUserGroup? {
        val groups = XdUserGroup.all().asSequence().filter { !it.allUsersGroup && it.users.contains(user) }.toList()
        val shared = if (viewer == null) emptyList() else groups.filter { it.users.contains(viewer) }
        return (shared.ifEmpty { groups }).minByOrNull { it.users.asSequence().count() }
    }
}

val userGroupService = UserGroupService()
