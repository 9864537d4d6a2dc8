/*
 * Connects a date custom field to the query parser and to issue filtering. Values that
 * dateFieldService recognises as date periods are handled here: they become a property-range query
 * on the field's stored property, or they are matched in memory against the issue's stored Long
 * value. Every other value falls back to the superclass. Range searches, used-value lookup and
 * period filtering all go through the private filter(DatePeriod). That makes the property name
 * from fieldPropertyName the one key for both queries and sorting.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.parser.datePeriodTreeKey
import jetbrains.charisma.customfields.parser.dateTimeTreeKey
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.openRangeTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.getDateFieldType
import jetbrains.charisma.customfields.simple.common.persistence.fieldPropertyName
import jetbrains.charisma.parser.dateFieldService
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.exodus.query.PropertyRange
import jetbrains.exodus.query.SortByProperty
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.IContext.Activity
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query

open class ParserDateField(prototype: XdCustomFieldPrototype) : CategorizedCustomField(prototype) {

    /**
     * Fixed list returned by every call to getTreeKeys, whatever the context.
     */
    private val dateTrees : List<PrefixIterableKey<*>> = listOf(
            emptyCustomFieldTreeKey,
            openRangeTreeKey,
            dateTimeTreeKey,
            datePeriodTreeKey
    )

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> = dateTrees

    override val isAggregateable: Boolean
        get() = true

    override fun getCustomFieldType(): CustomFieldType<out Any?, out Any> = getDateFieldType()

    override fun supportVisualFiltering(): Boolean = true
    /**
     * Throws a NullPointerException when no grouping is given; an obj that is not a Long reaches
     * period as null.
     */
    override fun findKeyWord(obj: Any?, dateGrouping: DateGrouping?): IFieldValue<*> {
        return dateGrouping!!.period(obj as? Long)
    }

    /**
     * Date periods are accepted for any set of projects, without asking the superclass.
     */
    override fun acceptsFieldValue(ctx: IContext, activity: Activity, iterable: Iterable<XdProject>, value: IFieldValue<*>) =
            if (dateFieldService.isDatePeriodFieldValue(value)) {
                true
            } else {
                super.acceptsFieldValue(ctx, activity, iterable, value)
            }

    override fun filter(value: IFieldValue<*>, ctx: IContext, me: XdUser): XdQuery<XdIssue>? =
            if (dateFieldService.isDatePeriodFieldValue(value)) {
                filter(value.fieldValue as DatePeriod)
            } else {
                super.filter(value, ctx, me)
            }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, ctx: IContext, me: XdUser): Boolean? {
        if (value != null && dateFieldService.isDatePeriodFieldValue(value)) {
            val period = value.fieldValue as DatePeriod
            // The stored value is read as a nullable Long, so an issue with no date still reaches
            // period.matches, which decides how null is treated.
            return period.matches(getDateFieldType().getValue(issue.entity, customFieldPrototype) as Long?)
        }
        return super.matchesIssue(issue, value, ctx, me)
    }

    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        // When the two bounds do not form a period, no query is built and null is returned.
        val period = dateFieldService.createRangeDatePeriod(leftBound, rightBound)
        return if (period != null) filter(period) else null
    }

    /**
     * Returns null, leaving the match undecided, both when the bounds make no period and when the
     * issue has no stored value; unlike matchesIssue, a missing value never reaches
     * period.matches.
     */
    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? {
        val period = dateFieldService.createRangeDatePeriod(leftBound, rightBound)
        if (period != null) {
            val value = getDateFieldType().getValue(issue.entity, customFieldPrototype)
            if (value != null) return period.matches(value)
        }
        return null

    }

    override val fieldValuesComparator: Comparator<IFieldValue<out Any>> get() = dateFieldService.dateRangeComparator

    private val prototypeId: String
        get() = this.customFieldPrototype.fieldPropertyName

    /**
     * Sorts on the same stored property that filter queries, so issues are ordered by their stored
     * millisecond value.
     */
    override protected fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        val propertyName = prototypeId
        return issues.query(SortByProperty(null, propertyName, asc))
    }

    override val isDefaultAscSorting: Boolean
        get() = false

    /**
     * Builds a query over all issues, not over a given subset, with the period's from and to as
     * the range bounds.
     */
    private fun filter(period: DatePeriod): XdQuery<XdIssue> {
        return XdIssue.query(PropertyRange(prototypeId, period.from, period.to))
    }

    /**
     * Project, user and useMeValue are ignored; the service receives filter as the way to build
     * the issue query for each period it finds.
     */
    override fun getUsedValues(issues: XdQuery<XdIssue>, project: XdProject?, me: XdUser, useMeValue: Boolean):
            Iterable<IFieldValue<*>>? {
        val iterable = dateFieldService.findDatePeriodFieldValues(issues) { datePeriod, _ ->
            filter(datePeriod)
        }
        return iterable
    }

    /**
     * An empty value goes to the superclass; a DatePeriod stores only its reference date, in
     * millis, as the single value; anything else, including null, returns false without a change.
     */
    override fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, ctx: IContext, me: XdUser): Boolean {
        if (value is EmptyCustomFieldValue) {
            return super.setIssueValue(issue, value, ctx, me)
        } else {
            val period = value?.fieldValue as? DatePeriod
            if (period != null) {
                prototype.setValues(issue, listOf<Any>(period.referenceDate.millis))
                return true
            }
        }
        return false
    }

    override fun acceptsOpenRange(): Boolean {
        return true
    }
}
