/*
 * Adapts a string custom field to the query parser, so a parsed string becomes a StringFieldValue
 * key. Each key can either build a query over all issues or be tested against a single issue
 * directly, with exact, prefix and range matching. A value ending in one '*' switches both filter
 * and matchesIssue to prefix matching. Range bounds are put in case-insensitive order by getRange
 * before use, and values that are not strings go to the base class. Sorting uses the field's
 * stored property, and isDefaultAscSorting is reported as false.
 */
package jetbrains.charisma.customfields.simple.string

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.persistence.fieldPropertyName
import jetbrains.charisma.customfields.simple.common.getStringFieldType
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

class ParserStringField(prototype: XdCustomFieldPrototype) : CategorizedCustomField(prototype) {

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return getStringFieldType().stringTrees
    }

    override fun getCustomFieldType(): CustomFieldType<*, *> = getStringFieldType()

    override fun findKeyWord(parsedValue: Any?, dateGrouping: DateGrouping?): IFieldValue<*> {
        // parsedValue must be a non-null String; null or any other type throws on the cast.
        return StringFieldValue(parsedValue as String, "")
    }

    override fun acceptsFieldValue(context: IContext, requestor: IContext.Activity, projects: Iterable<XdProject>,
                                   fieldValue: IFieldValue<*>): Boolean {
        return fieldValue is StringFieldValue || super.acceptsFieldValue(context, requestor, projects, fieldValue)
    }

    override fun filter(fieldValue: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (fieldValue is StringFieldValue) {
            val value = fieldValue.fieldValue as String
            val prefix = getWildcardedValue(value)

            return when {
                // For "abc*" the prefix "abc" gives a starts-with query. A lone "*" gives an empty
                // prefix and falls back to an exact match on "*", and "a*b" is matched exactly as
                // written.
                prefix != null && prefix.isNotEmpty() -> getStringFieldType().filterIssuesStartWith(XdIssue.all(), prototype, prefix)
                else -> getStringFieldType().filterIssues(XdIssue.all(), prototype, value)
            }
        } else {
            return super.filter(fieldValue, context, me)
        }
    }

    override fun matchesIssue(issue: XdIssue, fieldValue: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        if (fieldValue is StringFieldValue) {
            val value = fieldValue.fieldValue as String
            val prefix = getWildcardedValue(value)

            val fieldContent = getStringFieldType().getValue(issue.entity, customFieldPrototype)

            return when {
                // This in-memory check is case-sensitive startsWith, and a missing value never
                // matches. The exact branch uses ==, so a missing value never equals the search
                // string.
                prefix != null && prefix.isNotEmpty() -> fieldContent != null && fieldContent.startsWith(prefix)
                else -> fieldContent == value
            }
        } else {
            return super.matchesIssue(issue, fieldValue, context, me)
        }
    }

    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val range = getRange(leftBound, rightBound)
        if (range != null) {
            return getStringFieldType().rangeFilterIssues(XdIssue.all(), prototype, range.first, range.second)
        } else {
            return null
        }
    }

    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? {
        val range = getRange(leftBound, rightBound)
        if (range != null) {
            val value = getStringFieldType().getValue(issue.entity, customFieldPrototype)
            // A missing or empty field value yields null instead of a match result.
            if (!value.isNullOrEmpty()) {
                // An empty bound leaves that side open, and both comparisons ignore case. For the
                // range "b" to "d", the value "C" matches because "b" compares at most "C" and "d"
                // at least "C".
                val matchesLeft = range.first.isEmpty() || range.first.compareTo(value, true) <= 0
                val matchesRight = range.second.isEmpty() || 0 <= range.second.compareTo(value, true)
                return matchesLeft && matchesRight
            }
        }
        return null
    }

    private fun getRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>): Pair<String, String>? {
        if (leftBound is StringFieldValue && rightBound is StringFieldValue) {
            var left = leftBound.fieldValue as String
            var right = rightBound.fieldValue as String
            // The bounds are ordered ignoring case, so the pair "zeta" and "Alpha" becomes
            // ("Alpha", "zeta").
            if (left.compareTo(right, true) > 0) {
                // swap
                val buff = left
                left = right
                right = buff
            }
            return Pair(left, right)
        }
        // If either bound is not a string there is no range, and both range methods then return
        // null.
        return null
    }

    override val isDefaultAscSorting: Boolean
        get() = false

    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        val propName = customFieldPrototype.fieldPropertyName

        return issues.query(SortByProperty(null, propName, asc))
    }

    // A single trailing '*' turns the value into a prefix; returns that prefix, otherwise null
    private fun getWildcardedValue(value: String?): String? {
        // indexOf finds the first '*', so this holds only when the value has exactly one '*' and
        // it is the last character. For "a**" the first '*' is at 1 while the last index is 2, so
        // the result is null.
        return if (value != null && value.isNotEmpty() && value.indexOf('*') == value.length - 1) {
            value.substring(0, value.length - 1)
        } else {
            null
        }
    }
}
