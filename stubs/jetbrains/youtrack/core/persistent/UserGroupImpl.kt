// Stand-in for the host's legacy user-group helpers (jetbrains.youtrack.core.persistent).
package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.user.XdUserGroup

object UserGroupImpl {
    /** Name of the group that contains every user, in the user's locale. */
    @JvmStatic
    fun getAllUsersGroupNameInLocale(): String = XdUserGroup.ALL_USERS_GROUP_NAME
}
