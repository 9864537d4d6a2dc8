// Stand-in for the host's user administration (jetbrains.youtrack.api.user): handlers told when users or groups
// are merged or deleted, so that references move to the successor. Higher priority runs first.
package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup

interface UserMergeHandler {
    val priority: Int get() = 0
    fun userMerged(from: XdUser, into: XdUser)
    fun userDeleted(deleted: XdUser, successor: XdUser)
}

interface UserGroupMergeHandler {
    fun groupMerged(from: XdUserGroup, to: XdUserGroup)
    fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup)
    fun hasUsages(group: XdUserGroup): Boolean
}
