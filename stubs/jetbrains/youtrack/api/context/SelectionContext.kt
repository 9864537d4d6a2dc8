// Stand-in for the host's command/query context (jetbrains.youtrack.api.context): a context over given issues for
// a user, using the host's security rules.
package jetbrains.youtrack.api.context

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.contains
import jetbrains.youtrack.core.security.PermissionRules

open class SelectionContext(
    private val issues: List<XdIssue>,
    private val user: XdUser?,
    private val activity: IContext.Activity? = null
) : IContext {
    override fun getCurrentActivity() = activity

    override fun getSelectedIssues() = issues

    override fun getSelectedProjects(): List<XdProject> = issues.map { it.project }.distinct()

    override fun getContextProjects(): List<XdProject> = selectedProjects

    override fun allSelectedProjects(condition: (XdProject) -> Boolean) = selectedProjects.all(condition)

    override fun isSelectedIssuesAccessible(projectOperations: Map<XdProject, Operation>) =
        issues.all { issue -> projectOperations[issue.project]?.let { PermissionRules.isAccessible(user, it, true) } ?: false }

    override fun isSelectedIssuesAccessible(operation: Operation) = PermissionRules.isAccessible(user, operation, true)

    override fun hasPermissionForSelectedIssuesProjects(permission: Permission, user: XdUser) =
        selectedProjects.all { PermissionRules.isGranted(user, permission, it) }

    override fun isReporterOfAllSelectedIssues() = user != null && issues.all { it.reporter == user }

    override fun canReadUsers() = user != null && !user.isGuest

    override fun isVisibleGroup(group: XdUserGroup) = user != null &&
        (user.isRoot || group.allUsersGroup || group.users.contains(user))

    override fun canBeSetAsVisibleFor(userOrGroup: XdEntity) = userOrGroup !is XdUserGroup || isVisibleGroup(userOrGroup)
}
