/*
 * Connects a float custom field to the query parser. It supplies the float prefix trees used to
 * recognize typed numbers, and it turns parsed FloatFieldValue terms into issue queries and
 * per-issue checks. Exact values go to filterIssues, or are compared with the stored value read by
 * getValue. Ranges first pass through getRange, which fills open bounds and orders the ends, then
 * go to rangeFilterIssues or an inclusive comparison. Other kinds of value fall back to the base
 * class, and sorting uses the field's stored property.
 */
package jetbrains.charisma.customfields.simple.floatType

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.getFloatFieldType
import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValueComparator
import jetbrains.charisma.customfields.simple.common.persistence.fieldPropertyName
import jetbrains.charisma.keyword.OpenRangeFieldValue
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

open class ParserFloatField(prototype: XdCustomFieldPrototype) : CategorizedCustomField(prototype) {

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return getFloatFieldType().floatTrees
    }

    override fun getCustomFieldType(): CustomFieldType<*, *> = getFloatFieldType()

    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*> {
        // The argument is cast to Float?, so a null keyword gives a value with null number and
        // null presentation.
        return FloatFieldValue(it as Float?, it?.toString(), "")
    }

    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        // Float values are accepted for any project and activity; everything else is left to the
        // base class.
        if (value is FloatFieldValue) {
            return true
        }
        return super.acceptsFieldValue(context, activity, projects, value)
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val result: XdQuery<XdIssue>?
        if (value is FloatFieldValue) {
            // The cast needs a non-null number; a null fieldValue makes it throw.
            val f = value.fieldValue as Float
            result = getFloatFieldType().filterIssues(XdIssue.all(), prototype, f)
        } else {
            result = super.filter(value, context, me)
        }
        return result
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        var result: Boolean? = null
        if (value is FloatFieldValue) {
            val sourceValue = value.fieldValue as Float
            val destinationValue = getFloatFieldType().getValue(issue.entity, customFieldPrototype)
            // An issue with no stored value compares unequal, so it gives false rather than null.
            result = sourceValue == destinationValue
        } else {
            result = super.matchesIssue(issue, value, context, me)
        }
        return result
    }

    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val range = getRange(leftBound, rightBound)
        // Null when either bound is neither a float nor an open range.
        return if (range != null) getFloatFieldType().rangeFilterIssues(XdIssue.all(), prototype, range.first, range.second) else null
    }


    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? {
        val range = getRange(leftBound, rightBound)
        if (range != null) {
            val value = getFloatFieldType().getValue(issue.entity, customFieldPrototype)
            // Both ends are inclusive: the range 1..3 matches 1 and 3. An issue without a value
            // gives null, as unsupported bounds do.
            if (value != null) {
                return range.first <= value && value <= range.second
            }
        }
        return null
    }

    // An open bound stands for the whole float range on its side
    private fun getRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>): Pair<Float, Float>? {
        // Defaults used for an open bound, or for a float bound whose number is null.
        var left = -Float.MAX_VALUE
        var right = Float.MAX_VALUE
        if ((leftBound is FloatFieldValue || leftBound is OpenRangeFieldValue) && (rightBound is FloatFieldValue
                        || rightBound is OpenRangeFieldValue)) {
            left = (if (leftBound is FloatFieldValue) (leftBound.fieldValue as Float?) else left) ?: left
            right = (if (rightBound is FloatFieldValue) (rightBound.fieldValue as Float?) else right) ?: right
            // Bounds given in reverse are swapped, so 5..2 becomes the pair (2, 5).
            if (left > right) {
                val buff = right
                right = left
                left = buff
            }
        } else {
            return null
        }
        return Pair(left, right)
    }

    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        val propertyName = customFieldPrototype.fieldPropertyName
        // Sorts on the raw property that stores the field value for this prototype.
        return issues.query(SortByProperty(null, propertyName, asc))
    }

    override val fieldValuesComparator: Comparator<IFieldValue<*>>
        get() = SimpleIssueFieldValueComparator as Comparator<IFieldValue<*>>

    /**
     * Lets queries use an open bound on either side, which getRange then fills with the float
     * limits.
     */
    override fun acceptsOpenRange(): Boolean {
        return true
    }
}
