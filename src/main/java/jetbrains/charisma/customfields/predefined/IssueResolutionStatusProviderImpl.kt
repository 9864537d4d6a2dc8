/*
 * Decides whether an issue is resolved by reading the issue's values in its project's single-state
 * custom fields. Calls made with a raw Entity reach this method after
 * XdIssueResolutionStatusProvider converts them.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.plugin.getFieldsByType
import jetbrains.youtrack.persistent.XdIssue
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Service

@Service
class IssueResolutionStatusProviderImpl : XdIssueResolutionStatusProvider {
    override fun isResolved(issue: XdIssue): Boolean {
        // An issue is resolved when any of its state fields holds a resolved state
        return issue.project.getFieldsByType(singleStateFieldType).asSequence().any {
            val value = it.getValue(issue)
            // The type check also turns a null or non-state value into not resolved.
            value is XdState && value.isResolved
        }
    }
}
