/*
 * Abstract persistent condition attached to a project custom field, where each subclass decides
 * per issue whether the field is visible. Visibility is checked through isVisibleInIssue,
 * becomesVisibleInIssue, becomesInvisibleInIssue and assertIsVisibleInIssue, and filterInvisible
 * narrows a query of issues to the ones where the field is hidden. The conditionApplied flag is
 * kept up to date in beforeFlush. applyCondition clears the field's value on hidden issues in
 * batches, then recomputes resolved dates for state fields and sets the flag.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.complex.state.recalculateResolvedDate
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.persistence.customfields.CustomFieldConditionImpl
import jetbrains.charisma.refactoring.RefactoringUtil
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdParent

abstract class XdCustomFieldCondition(entity: Entity) : XdEntity(entity) {

  companion object : XdLegacyEntityType<CustomFieldConditionImpl, XdCustomFieldCondition>()

  var parent by xdParent<XdCustomFieldCondition, XdProjectCustomField>(XdProjectCustomField::condition)

  var conditionApplied by xdBooleanProp()

  override fun beforeFlush() {
    /**
     * A project with no issues has no values to clear, so the condition counts as applied.
     */
    if (parent.project.issues.isEmpty) {
      conditionApplied = true
    } else if (conditionApplied) {
      // The subclass check runs only while the flag is true, so a false flag stays false until
      // applyCondition sets it again.
      if (shouldResetConditionApplied()) {
        conditionApplied = false
      }
    }
  }

  abstract fun isVisibleInIssue(issue: XdIssue): Boolean
  abstract fun becomesVisibleInIssue(issue: XdIssue): Boolean
  abstract fun becomesInvisibleInIssue(issue: XdIssue): Boolean

  abstract fun assertIsVisibleInIssue(issue: XdIssue)
  abstract fun shouldResetConditionApplied(): Boolean
  abstract fun filterInvisible(issues: XdQuery<XdIssue>): XdQuery<XdIssue>

  fun applyCondition() {
    val prototype = parent.prototype
    // Each call of the lambda takes up to count issues that have a value and where the field is
    // hidden, sets their value to null, and returns how many issues it handled.
    RefactoringUtil.doUnit("process %d issues", { count ->
      val issues = filterInvisible(parent.getIssuesWithValues()).take(count).toList()
      issues.forEach { prototype.setValue(it, null) }
      issues.size
    }, "Recalculate conditional field ${prototype.name} in project ${parent.project.name}")
    // Resolved dates for the project are recomputed only when the prototype's type is the single
    // state field type.
    if (prototype.typeName == singleStateFieldType.getTypeName()) {
      recalculateResolvedDate(parent.project)
    }
    conditionApplied = true
  }
}
