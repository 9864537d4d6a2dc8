/*
 * Turns a user group into a search value for five predefined issue fields: reported by, updated
 * by, voted by, commented by and visible to. The filter method builds store queries for these
 * fields, and matchesIssue answers the same question for a single loaded issue; both handle the
 * all-users group separately. A commented-by search on a group larger than MAX_USERS_HANDLED is
 * refused with HeavyRequestException before any query is built. For commands, visible-to is
 * handled by VisibilityGroupCommandExecutor and every other field goes to the base class.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.group.singleGroupFieldType
import jetbrains.charisma.customfields.parser.XdBaseCustomFieldValue
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.keyword.predefinedFieldUpdatedBy
import jetbrains.charisma.keyword.predefinedFieldVisibleTo
import jetbrains.charisma.keyword.predefinedFieldVotedBy
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.charisma.parser.filter.findKeyWord
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinkNotNull
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.mps.internationalization.runtime.LocalizationObject
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.HeavyRequestException
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.comments
import jetbrains.youtrack.persistent.filter.applyReadPermissions
import jetbrains.youtrack.persistent.voters
import kotlinx.dnq.query.*
import kotlinx.dnq.util.getDBName

class GroupFieldValue(group: XdUserGroup, matchingStart: Int) :
    XdBaseCustomFieldValue<XdUserGroup>(group, matchingStart, singleGroupFieldType),
    PredefinedFieldValue {

    companion object {
        /**
         * Both limits are read from system properties and fall back to the given defaults. Above
         * this one, a commented-by search counts as heavy and is rejected.
         */
        private val MAX_USERS_HANDLED = Integer.getInteger("youtrack.search.maxCommentedByUsers", 1500)
        /**
         * Up to this many users, commentedBy joins one author query per user; above it, a single
         * link lookup is used. With the default, a group of 20 users is still joined, while 21
         * users takes the single lookup.
         */
        private val MAX_USERS_HANDLED_BY_QUERY = Integer.getInteger("youtrack.search.maxCommentedByUsersByQuery", 20)

        /**
         * Searches the prefix trees under userGroupTreeKey, using the group's name as the keyword
         * text.
         */
        fun findKeyWord(keyWordBundle: IPrefixTrees, value: XdUserGroup): IFieldValue<*>? {
            return findKeyWord<XdUserGroup>(keyWordBundle, GroupFieldValue::class.java, value.name, userGroupTreeKey, value)
        }

        /**
         * Returns null for any field this value does not handle, so the caller can decide how to
         * treat it.
         */
        fun matchesIssue(it: XdIssue, field: IField, groupFilterCreator: GroupFieldValue) : Boolean? {
            val group = groupFilterCreator.fieldValue

            // Every user belongs to the all-users group, so each answer depends only on facts
            // about the issue itself.
            if (group.allUsersGroup) {
                return when (field) {
                    predefinedFieldVotedBy -> it.votes > 0
                    predefinedFieldCommentedBy -> it.comments.isNotEmpty
                    predefinedFieldBy -> true
                    predefinedFieldUpdatedBy -> true
                    // An issue is visible to all users exactly when it is not secured.
                    predefinedFieldVisibleTo -> !it.isSecured
                    else -> null
                }
            }

            return when (field) {
                predefinedFieldBy -> group.users.contains(it.reporter)
                predefinedFieldUpdatedBy -> group.users.contains(it.updatedBy)
                predefinedFieldVotedBy -> group.users.intersect(it.voters).isNotEmpty
                predefinedFieldCommentedBy -> group.users.intersect(it.comments.mapDistinct(XdIssueComment::author)).isNotEmpty
                // Visibility is tested against the group itself in permittedGroup, not against its
                // individual members.
                predefinedFieldVisibleTo -> it.permittedGroup.contains(group)
                else -> null
            }
        }
    }

    override fun getName(value: XdUserGroup): String {
        return value.name
    }

    override fun getDescription(): String {
        return Localization.groupDescription()
    }

    override fun isUnintersectable(): Boolean {
        return true
    }

    /**
     * Accepts only the five handled fields, and only when the context reports that this group is
     * visible.
     */
    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean {
        return setOf(predefinedFieldVotedBy, predefinedFieldCommentedBy, predefinedFieldBy, predefinedFieldUpdatedBy, predefinedFieldVisibleTo).contains(field)
                && context.isVisibleGroup(fieldValue)
    }

    /**
     * The heavy check comes first, so no query is ever built for an oversized commented-by group.
     */
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (isHeavy(filterGroup)) {
            throwHeavyRequestException(fieldValue.name)
        }

        return when (filterGroup) {
            predefinedFieldVotedBy -> filterOptimized(GroupFieldValueFilterClosure, GroupFieldValueFilterClosure2.getDBName())
            predefinedFieldCommentedBy -> commentedBy()
            predefinedFieldBy -> filterOptimized(GroupFieldValueFilterClosure3, GroupFieldValueFilterClosure4.getDBName())
            predefinedFieldUpdatedBy -> filterOptimized(GroupFieldValueFilterClosure5, GroupFieldValueFilterClosure6.getDBName())
            predefinedFieldVisibleTo -> {
                if (fieldValue.allUsersGroup) {
                    // For all users, this matches issues where both visibility links are unset.
                    XdIssue.query(LinkEqual(GroupFieldValueFilterClosure7.getDBName(), null)
                            and LinkEqual(GroupFieldValueFilterClosure8.getDBName(), null))
                } else {
                    XdIssue.query(GroupFieldValueFilterClosure9 contains fieldValue)
                }
            }
            else -> return emptyQuery(XdIssue)
        }
    }

    /**
     * The issue query for commented-by: with all users, any issue with a comment matches;
     * otherwise, issues with a comment written by a group member.
     */
    private fun commentedBy() =
            if (fieldValue.allUsersGroup) {
                // Any issue with at least one comment link matches.
                XdIssue.query(LinkNotNull(XdIssue::comments.getDBName()))
            } else {
                val users = fieldValue.users
                // The member list is loaded once, so the same list serves both the size check and
                // the loop.
                val usersList = users.toList()
                val comments = if (usersList.size > MAX_USERS_HANDLED_BY_QUERY) {
                    // Large groups: look up comments by their author link in one store query
                    DnqUtils.getCurrentTransientSession().createPersistentEntityIterableWrapper(((XdIssueComment.all().entityIterable as TreeKeepingEntityIterable)
                            .instantiate() as EntityIterableBase)
                            .source
                            .findLinks(users.entityIterable as EntityIterable, "author")).asQuery(XdIssueComment)
                } else {
                    // Starts from an empty query and adds one author query per user. With users a,
                    // b and c, the result is ((empty ∪ a) ∪ b) ∪ c.
                    usersList.fold(emptyQuery(XdIssueComment)) { result, it ->
                        val comment = XdIssueComment.query(LinkEqual("author", it.entity))
                        result union comment
                    }
                }
                // Read permissions for the logged-in user are applied to the comments before they
                // are mapped to distinct issues. A comment the viewer cannot read therefore never
                // makes an issue match.
                comments.applyReadPermissions(xdLoggedInUser).mapDistinct(GroupFieldValueCommentedByClosure2)
            }

    /**
     * Returns null when the request is not heavy; otherwise it returns the same localized
     * slow-request message for the group.
     */
    override fun getHeavyRequestMessage(filterGroup: IField): String? {
        return if (isHeavy(filterGroup)) Localization.slowRequestError(fieldValue.name) else null
    }

    /**
     * Only commented-by on a group other than all users can be heavy. With the default limit, a
     * group of 1600 users is heavy and a group of 1500 is not.
     */
    private fun isHeavy(field: IField): Boolean {
        if (field != predefinedFieldCommentedBy) {
            return false
        }
        val group = fieldValue
        if (group.allUsersGroup) {
            return false
        }
        val groupSize = group.users.size()
        return groupSize > MAX_USERS_HANDLED
    }

    private fun throwHeavyRequestException(groupName: String) {
        throw HeavyRequestException(LocalizationObject(Localization.slowCommentRequestErrorId, arrayOf(groupName)))
    }

    /**
     * For the all-users group, the supplied lambda's result is returned as it stands. Otherwise, a
     * user condition containing this group is built, and LinksEqualDecorator matches issues whose
     * userFieldName link points to any XdUser that meets it.
     */
    fun filterOptimized(getForAllUsers: () -> XdQuery<XdIssue>, userFieldName: String): XdQuery<XdIssue> {
        return if (fieldValue.allUsersGroup) {
            getForAllUsers()
        } else {
            val base: NodeBase = GroupFieldValueFilterOptimizedClosure contains fieldValue
            XdIssue.query(LinksEqualDecorator(userFieldName, base, XdUser.entityType))
        }
    }

    /**
     * Uses the shared companion logic, so query-free matching follows the same rules as the
     * companion's checks.
     */
    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
        return Companion.matchesIssue(it, filterGroup, this)
    }

    /**
     * Finds the group custom fields built from this prototype and returns their distinct projects.
     */
    override fun getProjectsUsingValue(customFieldPrototype: XdCustomFieldPrototype): XdQuery<XdProject> {
        return XdGroupProjectCustomField
                .query(GroupFieldValueGetProjectsUsingValueClosure eq customFieldPrototype)
                .mapDistinct(GroupFieldValueGetProjectsUsingValueClosure2)
    }

    /**
     * The field is resolved through getCommandField before the comparison, and the resolved field
     * is what gets passed on to the base class.
     */
    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor? {
        val actualField = getCommandField(field)
        return if (predefinedFieldVisibleTo == actualField) {
            VisibilityGroupCommandExecutor(fieldValue, commandType, commandList)
        } else {
            super.create(commandList, commandType, actualField, ctx)
        }
    }

    /**
     * Setting visible-to requires UPDATE access on the selected issues and permission to make them
     * visible to this group.
     */
    override fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean {
        val commandField = getCommandField(field)
        return if (predefinedFieldVisibleTo == commandField) {
            context.isSelectedIssuesAccessible(Operation.UPDATE) && context.canBeSetAsVisibleFor(fieldValue)
        } else {
            super.canCreateExecutor(context, commandType, field, isSuggest)
        }
    }
}
