/*
 * Parses filters on one state custom field prototype and adds support for GroupStateFieldValue on
 * top of ParserSingleBundleField. A group value is judged by the isResolved flag of the state
 * stored in this field, not by the issue's resolved property. filter builds a link query over the
 * prototype, and matchesIssue applies the same rule to one issue so the two stay in step.
 */
package jetbrains.charisma.customfields.complex.state.parser

import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.UnaryNot
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.IContext.Activity
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd

class ParserSingleStateField(customFieldPrototype: XdCustomFieldPrototype) : ParserSingleBundleField(customFieldPrototype, singleStateFieldType) {

    override fun acceptsFieldValue(context: IContext, activity: Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        // Group values are accepted with no permission or project check.
        return value is GroupStateFieldValue || super.acceptsFieldValue(context, activity, projects, value)
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (value is GroupStateFieldValue) {
            val unresolved = value.isUnresolved
            // The prototype id is used as the link name that LinksEqualDecorator follows from the
            // issue to its state.
            val prototype = customFieldPrototype.toXd<XdCustomFieldPrototype>().id

            // Issues whose state in this field is a resolved one
            val link = LinksEqualDecorator(prototype, XdState::isResolved eq true, XdState.entityType)

            // Negating the link means issues with no state in this field also count as unresolved.
            return XdIssue.query(if (unresolved) UnaryNot(link) else link)
        }

        return super.filter(value, context, me)
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        if (value is GroupStateFieldValue) {
            val unresolved = value.isUnresolved
            val state = singleStateFieldType.getValue(issue.entity, customFieldPrototype)?.toXd<XdState>()
            // Example: state is null, so isResolved defaults to false; with unresolved true this
            // gives true != false, a match. A resolved state with unresolved true gives false.
            return unresolved != (state?.isResolved ?: false)
        }

        return super.matchesIssue(issue, value, context, me)
    }

    /**
     * The unresolved setting is always ignored here, for every value including null.
     */
    override fun isIgnoreUnresolvedSetting(value: IFieldValue<*>?) = true
}
