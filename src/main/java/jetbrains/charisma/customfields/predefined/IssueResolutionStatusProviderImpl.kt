package jetbrains.charisma.customfields.predefined

import jetbrains.charisma.plugin.IssueResolvedStatusProvider
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.persistent.XdIssue
import org.springframework.stereotype.Service

@Service
class IssueResolutionStatusProviderImpl : XdIssueResolutionStatusProvider {
    override fun isResolved(issue: XdIssue): Boolean {
        // An issue is resolved as issueResolvedStatusProvider decides: it has a visible state, and every visible state is resolved
        return (ServiceLocator.getBean("issueResolvedStatusProvider") as IssueResolvedStatusProvider).isResolved(issue)
    }
}
