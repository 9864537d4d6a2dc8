/*
 * Parses filters on the state field when it is not tied to one project prototype, and treats
 * GroupStateFieldValue values specially. Each override checks for a group value first and passes
 * every other value to the ParserAloneBundleField logic. For a group value, filter and
 * matchesIssue look at the issue's own resolved property and ignore any state field.
 * acceptsFieldValue and getIdsForFieldValue both depend on the same set of prototypes the
 * logged-in user may read.
 */
package jetbrains.charisma.customfields.complex.state.parser

import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.state.SingleStateFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.persistence.prototypes
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.customfields.security.allCustomFieldsCache
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.IContext.Activity
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query

class ParserAloneStateField(fieldType: SingleStateFieldType) : ParserAloneBundleField<XdState>(fieldType) {
    /**
     * A group value is accepted only if the user can read at least one prototype of this field
     * type; context, activity and projects are not consulted for it.
     */
    override fun acceptsFieldValue(context: IContext, activity: Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        return when (value) {
            is GroupStateFieldValue -> getReadPermittedProjectCustomFields().any()
            else -> super.acceptsFieldValue(context, activity, projects, value)
        }
    }

    /**
     * For a group value the query depends only on whether XdIssue.resolved is set, so it matches
     * matchesIssue below.
     */
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return when (value) {
            is GroupStateFieldValue -> when (value.isUnresolved) {
                true -> XdIssue.query(XdIssue::resolved eq null)
                false -> XdIssue.query(XdIssue::resolved ne null)
            }
            else -> super.filter(value, context, me)
        }
    }


    /**
     * Example: isUnresolved is true and issue.resolved is null, so true == true and the issue
     * matches; once resolved is set the result is false.
     */
    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        return when (value) {
            is GroupStateFieldValue -> value.isUnresolved == (issue.resolved == null)
            else -> super.matchesIssue(issue, value, context, me)
        }
    }

    /**
     * Returns the ids of all readable prototypes of this type, or an empty list if the user can
     * read none.
     */
    override fun getIdsForFieldValue(value: IFieldValue<*>, context: IContext): Iterable<String> {
        return when (value) {
            is GroupStateFieldValue -> {
                getReadPermittedProjectCustomFields().asIterable().map { p -> p.id }
            }
            else -> super.getIdsForFieldValue(value, context)
        }
    }

    // Prototypes of this field type readable by the logged-in user that are also present in the custom fields cache
    private fun getReadPermittedProjectCustomFields(): Sequence<XdCustomFieldPrototype> {
        // The access mode named UNSORTED_READ_WITH_REMOVED is requested, so the cache filter on
        // the next lines is what drops prototypes that are not in the cache.
        val userPrototypes = customFieldsSecurity.getPermittedCustomFieldPrototypes(xdLoggedInUser, CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED)
        val allPrototypes = allCustomFieldsCache.allCustomFieldPrototypes
        // The intersection runs as a query, then each result is checked in memory against the
        // cache; the cast assumes the field type is an XdCustomFieldType.
        return userPrototypes.intersect((getCustomFieldType() as XdCustomFieldType<*>).prototypes).asSequence().filter(allPrototypes::contains)
    }

    /**
     * Null and group values skip the unresolved setting because a group value already states which
     * resolution it wants.
     */
    override fun isIgnoreUnresolvedSetting(value: IFieldValue<*>?) = value == null || value is GroupStateFieldValue
}
