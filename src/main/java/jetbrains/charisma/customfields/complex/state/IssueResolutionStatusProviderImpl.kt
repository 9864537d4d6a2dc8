/*
 * Treats an issue as resolved only when every state-type field of its project holds a resolved
 * state on it. Fields with no value, or with a non-state value, are ignored. For example, one
 * resolved value plus one empty field gives true. If no field has a value, the result is false.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.plugin.getFieldsByType
import jetbrains.charisma.plugins.IssueResolutionStatusProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.persistent.XdIssue
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asIterable
import org.springframework.stereotype.Component

@Component("issueResolvedStatusProvider")
class IssueResolutionStatusProviderImpl : IssueResolutionStatusProvider {

    override fun isResolved(issue: Entity): Boolean {
        val xdIssue = issue.toXd<XdIssue>()
        val values = xdIssue.project.getFieldsByType(singleStateFieldType)
                .asIterable()
                .mapNotNull { it.getValue(xdIssue) as? XdState }
        if (values.isEmpty()) {
            return false
        }
        return values.all { it.isResolved }
    }

}
