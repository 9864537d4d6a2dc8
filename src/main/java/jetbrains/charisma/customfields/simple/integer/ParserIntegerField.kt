/*
 * Adapts an integer custom field to the query parser, turning parsed numbers into
 * IntegerFieldValue keys. Each key can either build a database query over all issues or be tested
 * against a single issue in memory. Single-value and range searches each have both forms: filter
 * with matchesIssue, and getIssueRange with matchesIssueRange. Any value that is not an
 * IntegerFieldValue falls through to the base class. Lookup, filtering and reading an issue's
 * value all go through the field type from getIntegerFieldType, while sorting uses the field's
 * stored property name.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.getIntegerFieldType
import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValueComparator
import jetbrains.charisma.customfields.simple.common.persistence.fieldPropertyName
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.exodus.query.SortByProperty
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query

open class ParserIntegerField(field: XdCustomFieldPrototype) : CategorizedCustomField(field) {

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return getIntegerFieldType().integerTrees
    }

    override fun getCustomFieldType(): CustomFieldType<*, *> = getIntegerFieldType()

    override val fieldValuesComparator: Comparator<IFieldValue<*>>
        get() = SimpleIssueFieldValueComparator

    override fun findKeyWord(parsedValue: Any?, dateGrouping: DateGrouping?): IFieldValue<*> {
        // A null parsed value becomes 0, so the keyword then stands for zero; a non-null value
        // that is not an Int throws on the cast. The description is left empty.
        return IntegerFieldValue(parsedValue as Int? ?: 0, "")
    }

    override fun acceptsFieldValue(context: IContext, requestor: IContext.Activity, projects: Iterable<XdProject>, fieldValue: IFieldValue<*>): Boolean {
        return fieldValue is IntegerFieldValue || super.acceptsFieldValue(context, requestor, projects, fieldValue)
    }

    override fun filter(fieldValue: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (fieldValue is IntegerFieldValue) {
            return getIntegerFieldType().filterIssues(XdIssue.all(), prototype, fieldValue.fieldValue as Int)
        } else {
            return super.filter(fieldValue, context, me)
        }
    }

    override fun matchesIssue(issue: XdIssue, fieldValue: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        if (fieldValue is IntegerFieldValue) {
            val value = getIntegerFieldType().getValue(issue.entity, customFieldPrototype)
            // The value is read through Number, so any numeric wrapper is compared by its toInt()
            // result; an issue with no value for the field never matches.
            val intValue = (fieldValue.fieldValue as Number).toInt()
            return value != null && value.toInt() == intValue
        } else {
            return super.matchesIssue(issue, fieldValue, context, me)
        }
    }

    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val range = IntegerFieldValue.getRange(leftBound, rightBound)
        // When getRange gives no range for these bounds, no query is built and null is returned.
        if (range != null) {
            return getIntegerFieldType().rangeFilterIssues(XdIssue.all(), prototype, range.first, range.second)
        } else {
            return null
        }
    }

    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? {
        val range = IntegerFieldValue.getRange(leftBound, rightBound)
        if (range != null) {
            val value = getIntegerFieldType().getValue(issue.entity, customFieldPrototype)
            if (value != null) {
                // Both bounds are inclusive, so a range of 3 to 7 matches values 3 and 7 but not
                // 8. An issue without a value, or bounds with no range, yields null rather than
                // false.
                return range.first <= value && value <= range.second
            }
        }
        return null
    }

    override fun acceptsOpenRange(): Boolean {
        return true
    }

    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        val propName = customFieldPrototype.fieldPropertyName

        // Sorts directly on the persisted property for this field, ascending or descending
        // according to asc.
        return issues.query(SortByProperty(null, propName, asc))
    }
}
