/*
 * Handles search matching for a custom field that holds at most one bundle element per issue. The
 * matchers compare the prototype's single value with a keyword value, a group, or an inclusive
 * range on bundle and ordinal. The field accepts open ranges, and its listed values are the
 * distinct single links across issues.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.complex.common.SingleBundleFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.mapDistinct

open class ParserSingleBundleField(customFieldPrototype: XdCustomFieldPrototype, private val customFieldType: SingleBundleFieldType<Entity, *>)
    : ParserBundleField(customFieldPrototype) {

    override protected fun getCustomFieldType(): SingleBundleFieldType<Entity, *> = customFieldType

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? =
            when (value) {
                is GroupField -> value.matchesIssue(prototype, issue)
                is BundleCustomFieldValue -> prototype.getValue(issue) == value.fieldValue
                else -> super.matchesIssue(issue, value, context, me)
            }

    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? {
        // Without a usable range, null leaves the decision open.
        val range = getRange(leftBound, rightBound) ?: return null
        // An unset value, or one that is not an XdField, also gives null rather than false.
        val field = prototype.getValue(issue) as? XdField ?: return null
        // Inclusive check: with bounds at ordinals 1 and 4 of bundle B, a value at ordinal 4 in B
        // matches and one at ordinal 5 does not.
        return field.bundle == range.first &&
                range.second <= field.ordinal &&
                field.ordinal <= range.third
    }

    override fun acceptsOpenRange() = true

    /**
     * mapDistinct follows the single link of each issue and keeps each field once.
     */
    override protected fun selectValues(issues: XdQuery<XdIssue>): XdQuery<XdField> = issues.mapDistinct(prototype.id, XdField)

    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*> {
        // Fails with an exception on a null argument or when no keyword is found for the field.
        return BundleCustomFieldValue.findKeyWord(prefixTrees, it?.toXdEntity() as XdField, key)!!
    }
}
