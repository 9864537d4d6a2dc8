/*
 * Stores a visibility rule for a conditional custom field. The field shows in an issue when the
 * controlling bundle field holds one of the listed values, or holds no value while
 * showForNullValue is set. beforeFlush refuses a controlling field that has its own condition. The
 * becomes-visible and becomes-invisible checks compare the controlling link's pending removed and
 * added values on the issue. filterInvisible narrows an issue query to the issues where the rule
 * fails.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldCondition
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.getRemovedLinks
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1

class XdFieldBasedCondition(entity: Entity) : XdCustomFieldCondition(entity) {
    companion object : XdLegacyEntityType<FieldBasedConditionImpl, XdFieldBasedCondition>()

    var field by xdLink1(XdBundleProjectCustomField, onDelete = OnDeletePolicy.CASCADE)
    var showForNullValue by xdBooleanProp()
    val values by xdLink0_N(XdField, onDelete = OnDeletePolicy.CLEAR)

    override fun beforeFlush() {
        super.beforeFlush()

        /**
         * Any condition on the controlling field aborts the flush, so dependencies stay one level
         * deep.
         */
        if (field.condition != null) {
            throw ConstraintsValidationException(UserConstraintValidationException("Field can't depend on field with dependencies"))
        }
    }

    override fun isVisibleInIssue(issue: XdIssue) =
            mpsType.isVisibleInIssue(issue.entity, entity)

    override fun becomesVisibleInIssue(issue: XdIssue): Boolean {
        val linkName = field.prototype.id

        // Only the first removed and added target is read, so the controlling field is treated as
        // single-valued. If both are null, the field did not change in this transaction.
        val removed = issue.getRemovedLinks(linkName).firstOrNull()
        val added = issue.getAddedLinks(linkName).firstOrNull()

        return when {
            removed == null && added == null -> false
            // From empty to a value: the field was visible before only if showForNullValue was
            // set. So it turns visible when that flag is off and the new value is listed.
            removed == null -> !showForNullValue && added in values
            // From a value to empty: the field turns visible when empty counts as visible and the
            // old value was not listed.
            added == null -> showForNullValue && removed !in values
            else -> removed !in values && added in values
        }
    }

    override fun becomesInvisibleInIssue(issue: XdIssue): Boolean {
        val linkName = field.prototype.id

        val removed = issue.getRemovedLinks(linkName).firstOrNull()
        val added = issue.getAddedLinks(linkName).firstOrNull()

        return when {
            removed == null && added == null -> false
            // These branches mirror the visibility rules. Each one is true when the old state
            // showed the field and the new state hides it.
            removed == null -> showForNullValue && added !in values
            added == null -> !showForNullValue && removed in values
            else -> removed in values && added !in values
        }
    }

    override fun assertIsVisibleInIssue(issue: XdIssue) {
        if (!isVisibleInIssue(issue)) {
            throw ConstraintsValidationException(UserConstraintValidationException(
                    Localization.conditionalFieldNotVisible(parent.prototype.name, field.prototype.name, field.getValueString(issue)),
                    issue.entity
            ))
        }
    }

    override fun filterInvisible(issues: XdQuery<XdIssue>): XdQuery<XdIssue> {
        val prototype = field.prototype
        @Suppress("UNCHECKED_CAST")
        val type = prototype.type as SingleBundleFieldType<Entity, XdField>

        // Example with values {A}. With the flag off, the result is all issues minus those holding
        // A, so empty issues are included. With the flag on, only issues with some value are kept,
        // so empty issues stay visible and drop out.
        var result = if (showForNullValue) issues.intersect(field.getIssuesWithValues()) else issues
        for (value in values.asIterable()) {
            result = result.exclude(type.filterIssues(result, prototype, value.entity))
        }

        return result
    }

    override fun shouldResetConditionApplied(): Boolean =
            if (parent.prototype.typeName == singleStateFieldType.getTypeName()) {
                hasChanges(XdFieldBasedCondition::field) || hasChanges(XdFieldBasedCondition::showForNullValue) || hasChanges(XdFieldBasedCondition::values)
            } else {
                hasChanges(XdFieldBasedCondition::field) || (hasChanges(XdFieldBasedCondition::showForNullValue) && !showForNullValue) || getRemovedLinks(XdFieldBasedCondition::values).isNotEmpty()
            }
}
