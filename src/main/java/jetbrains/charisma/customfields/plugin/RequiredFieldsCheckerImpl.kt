/*
 * Checks that required project custom fields are filled in before an issue is saved. Reporting a
 * draft checks every required field visible in the issue. After workflows run on an ordinary
 * issue, only the visible required fields whose value changed, or which just became visible, are
 * checked. Both paths go through checkRequiredFields, which throws for the first empty field it
 * finds, so each check reports at most one missing field.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.persistence.customfields.RequiredFieldsChecker
import jetbrains.charisma.workflow.exceptions.FieldRequiredException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.workflow.configuration.AfterWorkflowListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.filter
import kotlinx.dnq.toXd
import kotlinx.dnq.util.hasChanges
import mu.KLogging
import org.springframework.stereotype.Service

/**
 * Throws [jetbrains.charisma.workflow.exceptions.FieldRequiredException] on field save if it is empty and isn't allowed to be empty
 */
@Service
class RequiredFieldsCheckerImpl : RequiredFieldsChecker, AfterWorkflowListener {

    companion object : KLogging() {
        /**
         * Used as the rule name whenever FieldRequiredException is thrown by this checker.
         */
        const val RULE_FAKE_NAME = "@jetbrains/required-custom-fields-feature"
    }

    override fun checkRequiredFieldsOnDraftReported(issue: XdIssue) {
        checkRequiredFieldsOnIssueCreated(issue)
    }

    override fun onAfterWorkflowExecuted(issue: Entity) {
        val xdIssue: XdIssue = issue.toXd()
        // Drafts are checked only when reported, through checkRequiredFieldsOnDraftReported;
        // deleted issues and issues whose project is being changed are not checked here.
        if (xdIssue.isDraft || xdIssue.deleted || xdIssue.hasChanges(XdIssue::project)) return

        checkRequiredFieldsOnIssueUpdated(xdIssue)
    }

    private fun checkRequiredFieldsOnIssueCreated(issue: XdIssue) {
        checkRequiredFields(issue) { field ->
            field.isVisibleInIssue(issue)
        }
    }

    private fun checkRequiredFieldsOnIssueUpdated(issue: XdIssue) {
        checkRequiredFields(issue) { field ->
            field.isVisibleInIssue(issue) && issue.hasVisibleChangesIn(field)
        }
    }

    private fun checkRequiredFields(issue: XdIssue, predicate: (XdProjectCustomField) -> Boolean) {
        // The canBeEmpty filter runs inside the query, while the visibility predicate runs in
        // memory afterwards; the order the fields come back in decides which empty field is named
        // in the exception.
        issue.project.fields.filter { it.canBeEmpty eq false }
            .asIterable()
            .filter(predicate)
            .firstOrNull { isEmpty(it.prototype.getValues(issue)) }
            ?.let { field ->
                throw FieldRequiredException(issue.entity, RULE_FAKE_NAME, field.prototype.presentation)
            }
    }

    /**
     * An unchanged required field still counts as changed when an edit makes it visible, so an
     * empty field that another change reveals is rejected.
     */
    private fun XdIssue.hasVisibleChangesIn(field: XdProjectCustomField) = hasChanges(field.prototype) || field.becomesVisibleInIssue(this)

}
