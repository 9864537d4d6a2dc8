/*
 * Parses and evaluates a group value used as a search term without naming a field. It matches the
 * value against every group custom field the current user may read. It also matches against the
 * predefined by, commented-by and visible-to fields. Filtering, matching and the prototype lookups
 * act on a GroupFieldValue, which getBaseFieldValue turns into the base value, while other values
 * go to the parent class.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.charisma.customfields.complex.group.singleGroupFieldType
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.parser.XdAloneCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.getPermittedProjectCustomFields
import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.keyword.predefinedFieldVisibleTo
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.charisma.persistent.currentUser
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.IContext.Activity
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Security
import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.union

/**
 * Shares the tree keys of ParserGroupField and keeps the given field type, which
 * getCustomFieldType returns unchanged.
 */
class ParserAloneGroupField(private val customFieldType: CustomFieldType<*, *>)
    :
        XdAloneCustomField<XdUserGroup>(userGroupTreeKey, ParserGroupField.GROUP_TREES)
{

    override fun getCustomFieldType(): CustomFieldType<*, *> = customFieldType

    /**
     * A group term is accepted only when the context can see that group; the activity and projects
     * are then not consulted.
     */
    override fun acceptsFieldValue(context: IContext, activity: Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        if (value is GroupFieldValue) {
            return context.isVisibleGroup(value.fieldValue)
        }
        return super.acceptsFieldValue(context, activity, projects, value)
    }

    /**
     * If the parent filter yields null, the result stays null and the predefined query is never
     * added; a null predefined query counts as empty in the union.
     */
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val superIssues = super.filter(value, context, me)
        if (value is GroupFieldValue) {
            // Adds the issues whose predefined "by" field matches the group
            return superIssues?.run {
                union(
                        value.filter(predefinedFieldBy, context, me) ?: XdIssue.emptyQuery()
                )
            }
        }
        return superIssues
    }

    /**
     * A true or null result from the parent is returned as is, and only a false one lets a group
     * value try the predefined fields. So an issue with no matching custom field can still match
     * through them. Example: the parent gives false and the group matches
     * predefinedFieldVisibleTo, so the result is true.
     */
    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        val superMatches = super.matchesIssue(issue, value, context, me)
        if (superMatches != false) {
            return superMatches
        }
        return when (value) {
            is GroupFieldValue -> matchesPredefined(issue, value)
            is EmptyCustomFieldValue -> false
            else -> null
        }
    }

    /**
     * Only a GroupFieldValue has a base value; any other value gives null, which makes both
     * project-field lookups below return empty queries.
     */
    override fun getBaseFieldValue(filterField: IFieldValue<*>?): BaseFieldValue<XdUserGroup>? {
        return filterField as? GroupFieldValue
    }

    /**
     * Takes every project custom field the current user may read, removed ones included, keeps
     * only group fields and returns their distinct prototypes. The return inside run leaves the
     * method, so the elvis branch is reached only for a non-group value.
     */
    override fun getPrototypes(value: IFieldValue<*>): XdQuery<XdCustomFieldPrototype> {
        return getBaseFieldValue(value)
                ?.run {
                    val userFields = currentUser.get().toXd<XdUser>().getPermittedProjectCustomFields(Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED)
                    return userFields.intersect(XdGroupProjectCustomField.all()).mapDistinct(XdProjectCustomField::prototype)
                }
                            ?: XdCustomFieldPrototype.emptyQuery()
    }

    /**
     * Works like getPrototypes but leaves out removed fields, picks sorted or unsorted read by the
     * flag and returns the project fields themselves.
     */
    override fun getReadPermittedProjectCustomFields(value: IFieldValue<*>, sorted: Boolean, ctx: IContext): XdQuery<XdProjectCustomField> {
        return getBaseFieldValue(value)
                ?.run {
                    val userFields = currentUser.get().toXd<XdUser>().getPermittedProjectCustomFields(
                            if (sorted) Security.CustomFieldsAccess.SORTED_READ else Security.CustomFieldsAccess.UNSORTED_READ)
                    return userFields.intersect(XdGroupProjectCustomField.all())
                }
                ?: XdProjectCustomField.emptyQuery()
    }

    /**
     * A null answer from any predefined field counts as no match, so this yields only true or
     * false. It checks by, commented-by and visible-to in that order and stops at the first match.
     */
    private fun matchesPredefined(issue: XdIssue, groupFilterCreator: GroupFieldValue): Boolean? {
        return (GroupFieldValue.matchesIssue(issue, predefinedFieldBy, groupFilterCreator) ?: false) ||
               (GroupFieldValue.matchesIssue(issue, predefinedFieldCommentedBy, groupFilterCreator) ?: false) ||
               (GroupFieldValue.matchesIssue(issue, predefinedFieldVisibleTo, groupFilterCreator) ?: false)
    }

    /**
     * Searches all issues for the given prototype and group; a null group passes a null entity on.
     */
    override fun filterIssues(it: XdCustomFieldPrototype, value: XdUserGroup?): XdQuery<XdIssue> {
        return singleGroupFieldType.filterIssues(XdIssue.all(), it, value?.entity)
    }
}
