// Stand-in for the host's extensions of issues, comments, projects and users (jetbrains.youtrack.persistent):
// voters, comments, reactions, project leader, the user's search request (profile), access checks.
package jetbrains.youtrack.persistent

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PermissionRules
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.persistent.reaction.XdReaction
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.util.findById
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1

val XdIssue.voters: XdMutableQuery<XdUser> by xdLink0_N(XdUser)

val XdIssue.comments: XdMutableQuery<XdIssueComment> by xdLink0_N(XdIssueComment::issue)

val XdIssueComment.reactions: XdMutableQuery<XdReaction> by xdLink0_N(XdReaction)

var XdProject.leader: XdUser by xdLink1(XdUser)

var XdUser.searchRequest: XdSearchRequest? by xdLink0_1(XdSearchRequest)

/** The user's avatar: a generated picture by login. */
val XdUser.avatarUrl: String get() = "/api/avatar/${login}"

/** May [user] do [operation] on this entity? Issues may be read and updated by users; the rest only read. An issue
 *  whose visibility is limited is only for root, its permitted users and the members of its permitted groups. */
fun XdEntity.isAccessible(operation: Operation, user: XdUser? = xdLoggedInUserOrNull): Boolean =
    PermissionRules.isAccessible(user, operation, this is XdIssue || this is XdIssueComment) &&
        (this !is XdIssue || !isSecured || user!!.isRoot || permittedUser.contains(user) || permittedGroup.asSequence().any { user.isInGroup(it) })

/** Pins the folder (project) on the [user]'s sidebar. */
fun XdIssueFolder.setPinned(pinned: Boolean, user: XdUser) {
    if (pinned) DirectedAssociationSemantics.createToMany(user.entity, "pinnedFolders", entity)
    else DirectedAssociationSemantics.removeToMany(user.entity, "pinnedFolders", entity)
}

/** The entity with this id ("type-local"), or null when there is none or the id is malformed. */
fun <T : XdEntity> XdEntityType<T>.tryFindById(id: String): T? =
    try {
        findById(id)
    } catch (e: Exception) {
        null
    }

class GroupIcon(val mimeType: String?, val content: ByteArray?)

/** The group's icon, if one was set (properties "iconMimeType" and base64 "iconContent"). */
val XdUserGroup.icon: GroupIcon?
    get() {
        val content = entity.getProperty("iconContent") as String? ?: return null
        return GroupIcon(entity.getProperty("iconMimeType") as String?, java.util.Base64.getDecoder().decode(content))
    }
