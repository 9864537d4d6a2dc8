package jetbrains.charisma.customfields.simple.floatType

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValueComparator
import jetbrains.charisma.customfields.simple.common.persistence.getFieldPropertyName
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

open class ParserFloatField(prototype: XdCustomFieldPrototype) : CategorizedCustomField<XdIssue, Float, FloatFieldType>(prototype) {

    override fun getTreeKeys(ctx: IContext): MutableIterable<PrefixIterableKey<*>> {
        return floatFieldType.floatTrees
    }

    override val customFieldType: CustomFieldType<Float, FloatFieldType>
        get() = floatFieldType

    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<Float> {
        return FloatFieldValue(it as Float?, it?.toString(), "")
    }

    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: MutableIterable<XdProject>, value: IFieldValue<Float>): Boolean {
        if (value is FloatFieldValue) {
            return true
        }
        return super.acceptsFieldValue(context, activity, projects, value)
    }

    override fun filter(value: IFieldValue<Float>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val result: XdQuery<XdIssue>?
        if (value is FloatFieldValue) {
            val f = value.fieldValue as Float
            result = floatFieldType.filterIssues(XdIssue.all(), prototype, f)
        } else {
            result = super<CategorizedCustomField>.filter(value, context, me)
        }
        return result
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<Float>?, context: IContext, me: XdUser): Boolean? {
        var result: Boolean? = null
        if (value is FloatFieldValue) {
            val sourceValue = value.fieldValue as Float
            val destinationValue = floatFieldType.getValue(issue.entity, customFieldPrototype)
            result = sourceValue == destinationValue
        } else {
            result = super<CategorizedCustomField>.matchesIssue(issue, value, context, me)
        }
        return result
    }

    override fun getIssueRange(leftBound: IFieldValue<Float>, rightBound: IFieldValue<Float>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val range = getRange(leftBound, rightBound)
        return if (range != null) floatFieldType.rangeFilterIssues(XdIssue.all(), prototype, range.first, range.second) else null
    }


    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<Float>, rightBound: IFieldValue<Float>, context: IContext, me: XdUser): Boolean? {
        val range = getRange(leftBound, rightBound)
        if (range != null) {
            val value = floatFieldType.getValue(issue.entity, customFieldPrototype)
            if (value != null) {
                return range.first <= value && value <= range.second
            }
        }
        return null
    }

    // An open bound stands for the whole float range on its side
    private fun getRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>): Pair<Float, Float>? {
        var left = -Float.MAX_VALUE
        var right = Float.MAX_VALUE
        if ((leftBound is FloatFieldValue || leftBound is OpenRangeFieldValue) && (rightBound is FloatFieldValue
                        || rightBound is OpenRangeFieldValue)) {
            left = (if (leftBound is FloatFieldValue) (leftBound.fieldValue as Float?) else left) ?: left
            right = (if (rightBound is FloatFieldValue) (rightBound.fieldValue as Float?) else right) ?: right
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
        val propertyName = getFieldPropertyName(customFieldPrototype)
        return issues.query(SortByProperty(null, propertyName, asc))
    }

    public override fun getFieldValuesComparator(): Comparator<IFieldValue<*>> {
        return SimpleIssueFieldValueComparator as Comparator<IFieldValue<*>>
    }

    override fun acceptsOpenRange(): Boolean {
        return true
    }
}
