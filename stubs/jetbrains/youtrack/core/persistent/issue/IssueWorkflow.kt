// Stand-in for the host's own calls into the module when issues and projects change (the host's issue and project
// code): a new project gets the auto-attached fields; a new draft gets the project's default values; a draft that
// is reported has its required fields checked; an issue moved to another project has its values moved or cleared;
// then every new or changed issue passes the workflow listeners (before, then after the workflow rules) and gets its
// resolved time from the module's resolved-status provider.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.charisma.plugin.IssueResolvedStatusProvider
import jetbrains.charisma.persistence.customfields.AutoAttachHandler
import jetbrains.charisma.persistence.customfields.RequiredFieldsChecker
import jetbrains.youtrack.api.application.ruleEngine
import jetbrains.youtrack.api.workflow.configuration.AfterWorkflowListener
import jetbrains.youtrack.api.workflow.configuration.BeforeWorkflowListener
import jetbrains.youtrack.persistent.issue.IssueResolution
import jetbrains.youtrack.persistent.issue.updateResolvedDateAndUntag
import jetbrains.youtrack.persistent.listeners.GlobalXdListener
import kotlinx.dnq.util.hasChanges
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class IssueWorkflow : GlobalXdListener<XdIssue>() {
    @Autowired lateinit var issueCustomFieldsPlugin: IssueCustomFieldsPlugin
    @Autowired lateinit var requiredFieldsChecker: RequiredFieldsChecker
    @Autowired lateinit var beforeListeners: List<BeforeWorkflowListener>
    @Autowired lateinit var afterListeners: List<AfterWorkflowListener>

    @Autowired
    fun resolvedBy(provider: IssueResolvedStatusProvider) = run { IssueResolution.resolvedStatus = provider::isResolved }

    override fun addedSyncBeforeConstraints(added: XdIssue) {
        if (added.isDraft) issueCustomFieldsPlugin.setDefaultFiledValues(added)
        runWorkflow(added)
    }

    override fun updatedSyncBeforeConstraints(old: XdIssue, current: XdIssue) {
        if (old.project.isRemoved) return current.delete() // its project is deleted: the host deletes the project's issues with it
        if (current.hasChanges(XdIssue::project)) issueCustomFieldsPlugin.clearFieldsOnMovedIssue(current)
        if (old.isDraft && !current.isDraft) requiredFieldsChecker.checkRequiredFieldsOnDraftReported(current)
        runWorkflow(current)
    }

    private fun runWorkflow(issue: XdIssue) {
        if (ruleEngine.isThreadIgnored()) return
        beforeListeners.forEach { it.onBeforeWorkflowExecuted(issue.entity) }
        afterListeners.forEach { it.onAfterWorkflowExecuted(issue.entity) }
        issue.updateResolvedDateAndUntag()
    }
}

@Component
class ProjectAutoAttach : GlobalXdListener<XdProject>() {
    @Autowired lateinit var autoAttachHandler: AutoAttachHandler

    override fun addedSyncBeforeConstraints(added: XdProject) = autoAttachHandler.attach(added)
}
