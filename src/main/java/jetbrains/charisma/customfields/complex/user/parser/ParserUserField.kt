/*
 * Connects a user-type custom field to the issue query parser. It decides which parsed values it
 * accepts (a single user, an empty value or a group), turns them into issue queries, tests them
 * against one issue, and writes them to issues. Filters, value reads and access trees come from
 * the UserFieldType passed in; any other value kind goes to CategorizedCustomField. getUsedValues
 * builds suggestions in a fixed order: the current user first, then empty keywords per project,
 * then the other users by login. setIssueValue reduces a group to a single user before it stores
 * the value.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.complex.group.parser.GroupFieldValue
import jetbrains.charisma.customfields.complex.user.UserFieldType
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.keyword.IUserField
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.keyword.userFieldService
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.exodus.query.SortByLinkProperty
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.persistent.leader
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName

class ParserUserField(field: XdCustomFieldPrototype, private val multiValue: Boolean,
                                                 private val userFieldType: UserFieldType<*>) :
        CategorizedCustomField(field), IUserField {

    /**
     * Both tree getters read from userFieldType on every access rather than caching.
     */
    val restrictedAccessTrees: Iterable<PrefixIterableKey<*>> get() = userFieldType.restrictedAccessTrees
    val fullAccessTrees: Iterable<PrefixIterableKey<*>> get() = userFieldType.fullAccessTrees

    /**
     * Reports only the flag given to the constructor; the other methods here do not check it.
     */
    override val isMultivalue: Boolean get() = multiValue

    override fun getCustomFieldType(): UserFieldType<*> = userFieldType

    /**
     * A value is checked strictly only while a query is being suggested. In other activities,
     * users and plain empty values are accepted without further checks.
     */
    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        when (value) {
            is UserFieldValue -> {
                // While suggesting, a user passes only if getUsers includes it for this prototype
                // across the given projects.
                return (activity != IContext.Activity.SUGGESTING_QUERY) || value.fieldValue in getUsers(prototype, projects)
            }
            is EmptyUserFieldValue -> {
                // An empty value that has a specialField set is never accepted. A plain empty
                // value is accepted in every activity except suggestion.
                return (value.specialField == null) && activity != IContext.Activity.SUGGESTING_QUERY
            }
            is GroupFieldValue -> when {
                // Groups the context cannot see are rejected in every activity, before the
                // activity is checked.
                !context.isVisibleGroup(value.fieldValue) -> return false
                activity != IContext.Activity.SUGGESTING_QUERY -> return true
                else -> {
                    val group = value.fieldValue
                    // The group's projects come from user project fields whose bundle lists the
                    // group, intersected with this prototype's instances. These are passed with
                    // the context projects to the two-list overload.
                    return acceptsFieldValue(projects.toList(),
                            (XdUserProjectCustomField.all().query(
                                    XdUserProjectCustomField::bundle.matches(
                                            XdUsersBundle::groups contains group
                                    )
                            ) intersect prototype.instances).mapDistinct(XdProjectCustomField::project)
                    )
                }
            }
            else -> return super.acceptsFieldValue(context, context.currentActivity ?: IContext.Activity.PARSING_QUERY, projects, value)
        }
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        when (value) {
            is UserFieldValue -> {
                // the filter is built with me as the temporary server principal
                val manager = principalManager
                // The finally block unsets the temporary principal even if building the filter
                // throws, so it cannot leak into later calls.
                try {
                    manager.setTemporaryServerPrincipal(me.entity)
                    return userFieldType.filter(XdIssue.all(), prototype, value.fieldValue)
                } finally {
                    manager.unsetTemporaryServerPrincipal()
                }
            }
            is EmptyUserFieldValue -> return userFieldType.filter(XdIssue.all(), prototype, null)
            is GroupFieldValue -> {
                // The lambda yields all issues minus those whose field is empty, meaning issues
                // with at least one user. It runs only if filterOptimized calls it.
                val getForAllUsers = {
                    XdIssue.all().exclude(userFieldType.filter(XdIssue.all(), prototype, null))
                }
                return value.filterOptimized(getForAllUsers, prototype.id)
            }
            else -> return super.filter(value, context, me)
        }
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        when {
            value is UserFieldValue -> {
                // Matches when the issue's stored users for this prototype include the given
                // user's entity.
                return userFieldType.getValues(issue.entity, customFieldPrototype).contains(value.fieldValue.entity)
            }
            value is EmptyUserFieldValue -> {
                return userFieldType.getValues(issue.entity, customFieldPrototype).isEmpty()
            }
            value is GroupFieldValue -> {
                val group = value.fieldValue
                val search = userFieldType.getValues(issue.entity, customFieldPrototype)
                // The all-users group matches any issue that has a value. Otherwise the group's
                // aggregated users are intersected with the issue's users. For example, issue
                // users {a, b} and group {b, c} give {b}, which is not empty, so it matches.
                val matchingUsers = if (group.allUsersGroup) search else group.aggregatedUsers.entityIterable intersect search
                return matchingUsers.isNotEmpty()
            }
            else -> return super.matchesIssue(issue, value, context, me)
        }
    }

    /**
     * A non-group value is stored as a one-element list, and a null value clears the field. Empty
     * values are handled by the superclass.
     */
    override fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean {
        // A group value sets a single user: the current user if they are in the group,
        // otherwise the project leader if in the group, otherwise the first unbanned group member.
        if (value?.fieldValue is XdUserGroup) {
            val group = value.fieldValue as XdUserGroup
            val groupUsers = group.aggregatedUsers

            if (groupUsers.contains(me)) {
                prototype.setValues(issue, listOf(me))
                return true
            }

            if (groupUsers.contains(issue.project.leader)) {
                prototype.setValues(issue, listOf(issue.project.leader))
                return true
            }

            // If neither the current user nor the leader belongs to the group, the first member in
            // query order who is not banned is used.
            val findFirstUser = groupUsers.query(XdUser::isBanned ne true).firstOrNull()
            if (findFirstUser != null) {

                prototype.setValues(issue, listOf(findFirstUser))
                return true
            }

            // A group with no unbanned members leaves the issue unchanged and returns false.
            return false

        } else if (value is EmptyCustomFieldValue) {
            return super.setIssueValue(issue, value, context, me)
        } else {
            prototype.setValues(issue, listOfNotNull(value?.fieldValue))
            return true
        }
    }

    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        // Sorts issues by the login of the user linked under this prototype's id, in the direction
        // given by asc.
        return issues.query(SortByLinkProperty(null,
                XdUser.entityType,
                XdUser::login.getDBName(XdUser::class.entityType), prototype.id, asc))
    }

    override fun supportVisualFiltering(): Boolean = true

    override fun getUsedValues(issues: XdQuery<XdIssue>, project: XdProject?, me: XdUser, useMeValue: Boolean): Iterable<IFieldValue<*>>? {
        // Issues with an empty value give one empty keyword per project. It is added only where
        // that project's field is readable by me.
        val emptyValueIssues = userFieldType.filterIssues(issues, prototype, null)
        val emptyFields = emptyValueIssues.mapDistinct(XdIssue::project).asIterable().mapNotNull {
            prototype.getProjectCustomField(it)?.let {
                if (it.isAccessible(Operation.READ, me)) EmptyCustomFieldValue.findKeyWord(prefixTrees, it) else null
            }
        }

        // Users are collected only from issues that still have a value, so the empty case is not
        // counted twice.
        val issuesWithValues = issues.exclude(emptyValueIssues)
        val nonEmptyUsers: XdQuery<XdUser> = userFieldType.selectValues(issuesWithValues, prototype)
        var otherUsers = nonEmptyUsers

        val meValue: IFieldValue<*>?
        if (me in nonEmptyUsers) {
            // The current user is removed from the others so they appear only once, at the front.
            otherUsers = otherUsers.exclude(me)
            // useMeValue chooses the generic "me" keyword over the user's own value.
            meValue = if (useMeValue) userFieldService.findMeFieldValue() else userFieldService.findUserFieldValue(me)
        } else {
            meValue = null
        }

        otherUsers = otherUsers.sortedBy(XdUser::login)
        val otherFields = otherUsers.asIterable().mapNotNull { userFieldService.findUserFieldValue(it) }
        val values = emptyFields + otherFields
        // For example, if me holds a value, the result is [me, empty keywords…, other users sorted
        // by login].
        return if (meValue != null) listOf(meValue) + values else values
    }

    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*> {
        // Expects a non-null entity that converts to XdUser. Either !! throws if the input is null
        // or no user value is found.
        val userEntity = it!!.toXdEntity() as XdUser
        return userFieldService.findUserFieldValue(userEntity)!!
    }

    fun getUsers(prototype: XdCustomFieldPrototype, contextProjects: Iterable<XdProject>): Set<XdUser> =
            UserFieldValue.Companion.getUsers(prototype, contextProjects, false)

    override fun getCommandTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        // Command keys put the empty-field key before the IUserField keys and the user group key
        // after them.
        return listOf(emptyCustomFieldTreeKey) + super<IUserField>.getCommandTreeKeys(ctx) + userGroupTreeKey
    }

    /**
     * Explicitly chooses the IUserField implementation over the one inherited from the superclass.
     */
    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return super<IUserField>.getTreeKeys(ctx)
    }
}
