/*
 * Brings each issue's resolved timestamp in a project into line with its current state values. It
 * finds the project's state fields through the resolved-status provider, then walks all of the
 * project's issues in batches of 1000.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.predefined.IssueResolvedStatusProviderImpl
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

@Suppress("unused")
fun recalculateResolvedDate(project: XdProject) {
    val issueResolvedStatusProvider = ServiceLocator.getBean("issueResolvedStatusProvider") as IssueResolvedStatusProviderImpl
    val stateProjectFields = issueResolvedStatusProvider.findStateProjectFields(project)
    // Every issue that becomes resolved in this run gets this same timestamp.
    val resolutionTimestamp = System.currentTimeMillis()
    processInBatches(XdIssue.query(XdIssue::project eq project), "Verified resolved date in %d issues in " + project.shortName, 1000) { issue ->
        val beforeResolved = issue.resolved != null
        val afterResolved = issueResolvedStatusProvider.isResolvedByStates(issue, stateProjectFields)
        // Issues whose resolved status has not changed keep their existing timestamp.
        if (afterResolved != beforeResolved) {
            issue.resolved = if (afterResolved) resolutionTimestamp else null
        }
    }
}
