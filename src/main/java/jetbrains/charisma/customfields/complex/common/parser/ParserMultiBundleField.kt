/*
 * Handles search matching for a custom field that can hold several bundle elements per issue. Each
 * matcher reads the issue's value set from the prototype and succeeds if any element fits:
 * equality with a keyword value, group membership, or a range check on bundle and ordinal. Values
 * for listing are the distinct linked fields across issues, and found values are mapped back to
 * keywords through the prefix trees.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.flatMapDistinct

open class ParserMultiBundleField(customFieldPrototype: XdCustomFieldPrototype, private val customFieldType: BundleCustomFieldType<*, *>)
    : ParserBundleField(customFieldPrototype) {

    override val isMultivalue: Boolean
        get() = true

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? =
            when (value) {
                is GroupField -> value.matchesIssue(prototype, issue)
                is BundleCustomFieldValue -> prototype.getValues(issue).any() { it == value.fieldValue }
                else -> super.matchesIssue(issue, value, context, me)
            }

    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? {
        // If the bounds give no range, the result is null and the decision is left open, not
        // false.
        val range = getRange(leftBound, rightBound) ?: return null
        // The range is inclusive on both ends and needs the same bundle. With bounds at ordinals 2
        // and 5, an element at ordinal 3 of that bundle matches, while ordinal 3 of another bundle
        // does not.
        return prototype.getValues(issue).any() {
            val field = it as XdField
            field.bundle == range.first &&
                    range.second <= field.ordinal &&
                    field.ordinal <= range.third
        }
    }

    /**
     * flatMapDistinct gathers every element of the multi-valued link across all issues, counting
     * each field once.
     */
    override protected fun selectValues(issues: XdQuery<XdIssue>): XdQuery<XdField> = issues.flatMapDistinct(prototype.id, XdField)

    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*> {
        // The argument must resolve to an XdField, and a keyword must exist for it. A null
        // argument or a missing keyword throws.
        return BundleCustomFieldValue.findKeyWord(prefixTrees, it?.toXdEntity() as XdField, key)!!
    }

    override protected fun getCustomFieldType(): BundleCustomFieldType<*, *> = customFieldType
}
