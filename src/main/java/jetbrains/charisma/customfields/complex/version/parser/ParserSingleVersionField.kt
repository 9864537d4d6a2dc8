/*
 * Parser for single-version custom fields that accepts group keywords and handles them itself. For
 * a GroupField value, both the issue query and the per-issue match come from the value, using this
 * field's prototype. Other values fall back to the single bundle field behavior.
 */
package jetbrains.charisma.customfields.complex.version.parser

import jetbrains.charisma.customfields.complex.common.parser.GroupField
import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.complex.version.singleVersionFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.XdQuery

open class ParserSingleVersionField(customFieldPrototype: XdCustomFieldPrototype) : ParserSingleBundleField(customFieldPrototype, singleVersionFieldType) {

    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        return value is GroupField || super.acceptsFieldValue(context, activity, projects, value)
    }

    /**
     * A group keyword supplies its own query, which bypasses the base lookup of bundle elements.
     */
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (value is GroupField)
            return value.filter(prototype)
        return super.filter(value, context, me)
    }

    /**
     * The match is delegated to the group value so that searching and per-issue checks agree for
     * keywords such as released.
     */
    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        if (value is GroupField)
            return value.matchesIssue(prototype, issue)
        return super.matchesIssue(issue, value, context, me)
    }
}
