/*
 * Fills an issue's custom fields with its project's defaults, and reconciles them when the issue
 * moves to another project. Fields without a condition always get their defaults; conditional
 * fields get defaults only when visible in the issue, otherwise they are set to null. On a move,
 * values are first carried over from the old project's fields. Then defaults fill empty fields
 * that cannot be empty, and, for drafts, fields the issue cannot be updated in. Invisible fields
 * are cleared last.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.main.isEmpty
import jetbrains.youtrack.core.persistent.issue.IssueCustomFieldsPlugin
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getOldValue
import org.springframework.stereotype.Component

@Component("issueCustomFieldsPlugin")
class IssueCustomFieldsPluginImpl : IssueCustomFieldsPlugin {

    override fun setDefaultFiledValues(issue: XdIssue) {
        val fields = issue.project.fields

        fields.query(XdProjectCustomField::condition eq null).asSequence().forEach { field ->
            field.prototype.setValues(issue, field.defaultValues)
        }

        // Conditional fields get defaults only where they are visible; elsewhere they are cleared
        fields.query(XdProjectCustomField::condition ne null).asSequence().forEach { field ->
            if (field.isVisibleInIssue(issue)) {
                field.prototype.setValues(issue, field.defaultValues)
            } else {
                field.prototype.setValue(issue, null)
            }
        }
    }

    override fun clearFieldsOnMovedIssue(issue: XdIssue) {
        // When there is no old project, the null-safe chain below skips carrying values over.
        val oldProject = issue.getOldValue(XdIssue::project)
        val fields = issue.project.fields.asIterable()

        oldProject?.fields?.asSequence()?.forEach { field ->
            field.moveValue(issue, issue.project)
        }

        // Fields that must not be empty but are empty after the move fall back to their defaults.
        fields.filter { !it.canBeEmpty && isEmpty(it.prototype.getValues(issue)) }.forEach {
            it.prototype.setValues(issue, it.defaultValues)
        }

        if (issue.isDraft) {
            // For draft issues, fields without UPDATE access in this issue are reset to their
            // defaults.
            fields.filter { !it.isAccessibleInIssue(Operation.UPDATE, issue) }.forEach {
                it.prototype.setValues(issue, it.defaultValues)
            }
        }
        // This runs last, so a hidden field ends up null even if an earlier step gave it a
        // default.
        fields.filter { !it.isVisibleInIssue(issue) }.forEach {
            it.prototype.setValue(issue, null)
        }
    }
}
