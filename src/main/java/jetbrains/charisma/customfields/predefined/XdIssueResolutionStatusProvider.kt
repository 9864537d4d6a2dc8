/*
 * Lets implementations supply only the typed check, because the Entity overload wraps the entity
 * as an XdIssue and delegates to it.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.charisma.plugins.IssueResolutionStatusProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.persistent.XdIssue
import kotlinx.dnq.toXd

interface XdIssueResolutionStatusProvider : IssueResolutionStatusProvider {
    override fun isResolved(issue: Entity): Boolean = isResolved(issue.toXd<XdIssue>())

    fun isResolved(issue: XdIssue): Boolean
}
