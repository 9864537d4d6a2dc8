/*
 * Base class for custom field converters that move values from one field prototype to another
 * across issues. moveRefs walks the issues from getIssues in batches and looks up the target field
 * in each issue's project. When that field exists and is visible, convertIssue writes the old
 * values, mapped through getNewValues, into it.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter
import jetbrains.charisma.main.isEmpty
import jetbrains.youtrack.api.application.ruleEngine
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.XdQuery

abstract class RefactoringIssueCustomFieldConverter : CustomFieldConverter() {
    protected fun moveRefs(fromPrototype: XdAbstractCustomFieldPrototype, toPrototype: XdCustomFieldPrototype) {
        try {
            // The rule engine ignores this thread during the move, and the finally block
            // re-enables it even if a batch throws.
            ruleEngine.addIgnoreThread()
            getIssues(fromPrototype).processInBatches("%d issues processed") {
                issue ->
                val toProjectField = toPrototype.getProjectCustomField(issue.project)
                if (toProjectField != null && toProjectField.isVisibleInIssue(issue)) {
                    convertIssue(issue, fromPrototype, toProjectField)
                }
            }
        } finally {
            ruleEngine.removeIgnoreThread()
        }
    }

    /**
     * By default every issue is scanned; subclasses can narrow the query.
     */
    protected open fun getIssues(prototype: XdAbstractCustomFieldPrototype): XdQuery<XdIssue> {
        return XdIssue.all()
    }

    protected open fun convertIssue(issue: XdIssue, fromPrototype: XdAbstractCustomFieldPrototype, toProjectField: XdProjectCustomField) {
        val oldValues = fromPrototype.getValues(issue)
        // With no old values, the target field keeps whatever it already holds.
        if (oldValues.isEmpty()) {
            return
        }
        toProjectField.prototype.setValues(issue, getNewValues(oldValues, toProjectField))
    }
}
