/*
 * Decides whether an issue counts as resolved from the values of its state fields. isResolved
 * first finds the issue project's custom fields whose prototype has the single-state type name.
 * isResolvedByStates then keeps only the fields whose condition makes them visible for the issue
 * and reads each one's state value. All the states found must be resolved, and an issue with no
 * visible, set state is reported as unresolved.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.plugin.IssueResolvedStatusProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.getDBName

import org.springframework.stereotype.Service

@Service("issueResolvedStatusProvider")
public class IssueResolvedStatusProviderImpl : IssueResolvedStatusProvider {
    override fun isResolved(issue: XdIssue): Boolean {
        // The fields are queried again on each call, and nothing is cached between issues.
        return isResolvedByStates(issue, findStateProjectFields(issue.project))
    }

    /**
     * Matches on the type name registered for singleStateFieldType, so every state-typed field in
     * the project is returned, not only one called State. The result is an empty list if there are
     * none.
     */
    fun findStateProjectFields(project: XdProject): List<XdProjectCustomField>
            = XdProjectCustomField.query((XdProjectCustomField::project eq project) and (XdProjectCustomField::prototype matches (XdCustomFieldPrototype::typeName eq customFieldTypesManager.getTypeName(singleStateFieldType)))).toList()

    // Resolved only if the issue has at least one visible state value and every such state is resolved.
    fun isResolvedByStates(issue: XdIssue, stateProjectFields: List<XdProjectCustomField>): Boolean {
        val allStates = stateProjectFields.filter {
            val condition = it.condition
            // A field with no condition is always treated as visible.
            if (condition != null) condition.isVisibleInIssue(issue) else true
        }.mapNotNull {
            // Unset values are dropped here. For example, with two visible state fields where one
            // is empty, the result depends on the other alone. A value that is not an XdState
            // would fail the cast.
            it.prototype.getValue(issue) as XdState?
        }

        // The empty check is needed because all() on an empty list returns true.
        return if (allStates.isEmpty()) false else allStates.all { it.isResolved }
    }
}
