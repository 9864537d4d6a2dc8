/*
 * Base for a group custom field bound to one prototype. It lists the values used in a set of
 * issues, sorts issues by group name, and filters, accepts and sets a group value. Issue queries
 * go through singleGroupFieldType with the prototype. selectValues goes through the subclass's
 * field type, which must be a GroupFieldType.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.complex.group.GroupFieldType
import jetbrains.charisma.customfields.complex.group.singleGroupFieldType
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.exodus.query.SortByLinkProperty
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.IContext.Activity
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.util.getDBName

abstract class ParserGroupField(field: XdCustomFieldPrototype)
    :
        CategorizedCustomField(field)
{

    companion object {
        /**
         * The getter builds a new list on each read, with the empty-value key before the group
         * key.
         */
        val GROUP_TREES: Iterable<PrefixIterableKey<*>> get() = listOf(emptyCustomFieldTreeKey, userGroupTreeKey)
    }

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return GROUP_TREES
    }

    /**
     * Casts the subclass's field type; a type that is not a GroupFieldType throws
     * ClassCastException here.
     */
    protected val groupFieldType: GroupFieldType<*>
        get() = getCustomFieldType() as GroupFieldType<*>

    /**
     * Returns the group keywords first, sorted by group name, then one empty keyword per project
     * that has issues without a value and whose project field for this prototype is readable.
     * Example: issues in projects A and B lack a value but only A's field is readable, so only A
     * adds an empty keyword. Groups or projects with no keyword are dropped.
     */
    override fun getUsedValues(issues: XdQuery<XdIssue>, project: XdProject?, me: XdUser, useMeValue: Boolean): Iterable<IFieldValue<*>>? {
        val emptyValueIssues = singleGroupFieldType.filterIssues(issues, prototype, null)
        val emptyFields = emptyValueIssues.mapDistinct(XdIssue::project)
                                  .asIterable()
                                  .mapNotNull {
                                      prototype.getProjectCustomField(it)?.takeIf { it.isAccessible(Operation.READ) }?.run {
                                          EmptyCustomFieldValue.findKeyWord(prefixTrees, this)
                                      }
                                  }

        // Removing the empty-value issues first keeps selectValues to issues that hold a group.
        val issuesWithValues = issues.exclude(emptyValueIssues)
        val nonEmptyFields = groupFieldType.selectValues(issuesWithValues.entityIterable, customFieldPrototype)
                                     .asQuery(XdUserGroup)
                                     .sortedBy(XdUserGroup::name)
                                     .asIterable()
                                     .mapNotNull { GroupFieldValue.findKeyWord(prefixTrees, it) }
        return nonEmptyFields + emptyFields
    }

    /**
     * Sorts by the name of the group linked under the prototype id, ascending or descending by the
     * flag.
     */
    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        return issues.query(SortByLinkProperty(null,
                        XdUserGroup.entityType,
                        XdUserGroup::name.getDBName(XdUserGroup::class),
                        prototype.id,
                        asc))

    }

    /**
     * Finds, among all issues, those whose value for this prototype is the given group; other
     * values go to the parent.
     */
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (value is GroupFieldValue) {
            return singleGroupFieldType.filterIssues(XdIssue.all(), prototype, value.fieldValue.entity)
        }
        return super.filter(value, context, me)
    }

    /**
     * A group term is accepted only when the context can see that group.
     */
    override fun acceptsFieldValue(context: IContext, activity: Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        if (value is GroupFieldValue) {
            return context.isVisibleGroup(value.fieldValue)
        }
        return super.acceptsFieldValue(context, activity, projects, value)
    }

    /**
     * Replaces the value with a one-element list and reports success; other values, including the
     * empty one, go to the parent.
     */
    override fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean {
        if (value is GroupFieldValue) {
            prototype.setValues(issue, listOf(value.fieldValue))
            return true
        }
        return super.setIssueValue(issue, value, context, me)
    }

    override fun supportVisualFiltering() = true

    /**
     * The argument must convert to an XdUserGroup that has a keyword; null or another kind of
     * object makes the cast or the !! throw.
     */
    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*> {
        val value = it?.toXdEntity() as XdUserGroup
        return GroupFieldValue.findKeyWord(prefixTrees, value)!!
    }
}
