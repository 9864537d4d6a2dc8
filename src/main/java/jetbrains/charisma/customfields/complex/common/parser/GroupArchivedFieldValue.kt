/*
 * Filter value that matches issues whose field holds only archived values. The query path collects
 * issues with a non-archived value, no value, or a value whose archived flag is unset. It then
 * excludes those issues from all issues. matchesIssue checks one loaded issue in memory.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.parser.filter.NullableFieldValue
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.PropertyEqual
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName

open class GroupArchivedFieldValue(name: String, description: String, shouldSuggest: Boolean)
    : NullableFieldValue<XdField>(null, name, description, 0, shouldSuggest), GroupField {

    override fun isUnintersectable() = true

    override fun filter(prototype: XdCustomFieldPrototype): XdQuery<XdIssue> {
        // These are issues linked under prototype.id to a value with archived false, plus issues
        // with no value for the prototype at all.
        val changedWithNull = LinksEqualDecorator(
            prototype.id,
            PropertyEqual(XdField::archived.getDBName(XdField::class.entityType), false),
            XdField.entityType
        ) or LinkEqual(prototype.id, null)
        val notSetNode = LinksEqualDecorator(
            prototype.id,
            PropertyEqual(XdField::archived.getDBName(XdField::class.entityType), null),
            XdField.entityType
        )

        // What remains has at least one value, and all of its values are archived. For example, an
        // issue with values A (archived) and B (not archived) matches changedWithNull through B,
        // so it is excluded.
        return XdIssue.all().exclude(XdIssue.query(changedWithNull or notSetNode))
    }

    /**
     * any() rejects an issue with no values, which agrees with the LinkEqual(null) exclusion in
     * filter.
     */
    override fun matchesIssue(prototype: XdCustomFieldPrototype, issue: XdIssue) =
        prototype.getValues(issue).let { values -> values.any() && values.all { (it as XdField).archived } }
}
