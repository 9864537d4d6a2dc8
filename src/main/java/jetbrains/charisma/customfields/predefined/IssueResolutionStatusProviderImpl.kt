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
        // An issue is resolved when it has at least one visible state and every visible state is resolved
        val states = issue.project.getFieldsByType(singleStateFieldType).asSequence().filter {
            it.getProjectCustomField(issue.project)?.condition?.isVisibleInIssue(issue) ?: true
        }.mapNotNull { it.getValue(issue) as? XdState }.toList()
        return states.isNotEmpty() && states.all { it.isResolved }
    }
}
