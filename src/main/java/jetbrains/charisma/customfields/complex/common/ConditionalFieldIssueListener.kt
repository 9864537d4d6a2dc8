/*
 * Keeps custom fields that have a visibility condition consistent with that condition, running the
 * same pass before and after workflows execute on an issue. For each such field of the issue's
 * project, a field explicitly changed on an existing issue must be visible if it holds a value.
 * Otherwise a field that turns invisible is cleared, and a field that turns visible while empty
 * gets the field's default values.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.plugin.hasChanges
import jetbrains.charisma.main.isEmpty
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.workflow.configuration.AfterWorkflowListener
import jetbrains.youtrack.api.workflow.configuration.BeforeWorkflowListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import org.springframework.stereotype.Service

@Service
open class ConditionalFieldIssueListener : AfterWorkflowListener, BeforeWorkflowListener {
    override fun onBeforeWorkflowExecuted(issue: Entity) {
        processConditionalFields(issue)
    }

    override fun onAfterWorkflowExecuted(issue: Entity) {
        processConditionalFields(issue)
    }

    private fun processConditionalFields(entity: Entity) {
        val issue = entity.toXd<XdIssue>()

        // only fields that have a visibility condition
        issue.project.fields.query(XdProjectCustomField::condition ne null).asSequence().forEach { field ->
            val prototype = field.prototype
            // The query above keeps only fields with a condition, so this assertion never throws.
            val condition = field.condition!!

            if (!issue.isNew && issue.hasChanges(prototype)) {
                if (prototype.getValues(issue).firstOrNull() != null) {
                    condition.assertIsVisibleInIssue(issue)
                }
            } else if (condition.becomesInvisibleInIssue(issue) || (!condition.isVisibleInIssue(issue) && issue.isNew)) {
                prototype.setValue(issue, null)
            } else if (condition.becomesVisibleInIssue(issue) && prototype.getValues(issue).isEmpty()) {
                prototype.setValues(issue, field.defaultValues)
            }
        }
    }
}
