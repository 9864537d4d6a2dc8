// Stand-in for the host's entities whose visibility can be limited to some users and groups
// (jetbrains.youtrack.core.persistent); issues are such entities.
package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.XdMutableQuery

interface XdVisibilityEntity {
    val permittedUser: XdMutableQuery<XdUser>
    val permittedGroup: XdMutableQuery<XdUserGroup>
    /** Visibility is limited: some permitted users or groups are set. */
    val isSecured: Boolean
}
