// Stand-in for the host's plug-in interfaces (jetbrains.charisma.plugin): the assignee field, the resolved state
// and user suggestions on Xd entities (also usable through the plain RelevantUserService).
package jetbrains.charisma.plugin

import jetbrains.charisma.plugins.RelevantUserService
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

/** Marks the supplied field that holds an issue's assignee. */
interface IssueAssigneeProvider

interface IssueResolvedStatusProvider {
    fun isResolved(issue: XdIssue): Boolean
}

interface XdRelevantUserService : RelevantUserService {
    fun suggestXdUsers(prefix: String?, containers: Iterable<XdEntity>): Iterable<XdUser>

    override fun suggestUsers(prefix: String?, containers: Iterable<Entity>): Iterable<Entity> =
        suggestXdUsers(prefix, containers.map { it.toXd<XdEntity>() }).map { it.entity }
}
