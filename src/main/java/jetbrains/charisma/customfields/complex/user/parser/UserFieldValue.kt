/*
 * Wraps one user as a parsed value for issue search queries and commands. The companion turns the
 * seven user-related predefined fields (by, updated by, voted by, commented by, visible to,
 * mentions, reaction from) into issue queries and per-issue checks, and the instance overrides
 * pass the wrapped user into them. For commands, canCreateExecutor decides whether the user is a
 * valid argument for star, visible-to or a custom field, and create builds or extends the matching
 * executor. getUsers caches, per request, the users allowed for a field prototype across the
 * selected projects.
 */
package jetbrains.charisma.customfields.complex.user.parser

import com.intellij.hub.core.data.uri.DataURI

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.parser.XdAloneCustomField
import jetbrains.charisma.customfields.parser.XdBaseCustomFieldValue
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.customfields.security.allCustomFieldsCache
import jetbrains.charisma.customfields.security.getPerRequestCustomFieldsCache
import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.keyword.predefinedFieldMentions
import jetbrains.charisma.keyword.predefinedFieldReactionFrom
import jetbrains.charisma.keyword.predefinedFieldStar
import jetbrains.charisma.keyword.predefinedFieldUpdatedBy
import jetbrains.charisma.keyword.predefinedFieldVisibleTo
import jetbrains.charisma.keyword.predefinedFieldVotedBy
import jetbrains.charisma.parser.IUserFieldValue
import jetbrains.charisma.parser.filter.AbstractPredefinedFieldValue
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.charisma.parser.mentionsProvider
import jetbrains.charisma.persistent.currentUser
import jetbrains.charisma.persistent.getCachedValue
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.api.service.userGroupService
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.avatarUrl
import jetbrains.youtrack.persistent.comments
import jetbrains.youtrack.persistent.icon
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.voters
import jetbrains.youtrack.persistent.filter.getCommentedIssues
import jetbrains.youtrack.persistent.filter.getIssuesWithReactedComments

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union

/**
 * A user value that is also a predefined-field value, so the same object answers both custom-field
 * and search-keyword requests.
 */
open class UserFieldValue : XdBaseCustomFieldValue<XdUser>, IUserFieldValue, AbstractPredefinedFieldValue {
    /**
     * Read from the user once in the constructor, so later changes to the user's guest status are
     * not seen by this value.
     */
    private val guest: Boolean
    private val fullNameStartNode: Boolean

    /**
     * Open so subclasses can change the guest rule that gates the star and visible-to executors.
     */
    protected open val isGuest: Boolean
        get() = guest

    companion object {

        /**
         * Builds the database query for a predefined field and returns null for any field outside
         * the seven handled here.
         */
        fun filter(filterGroup: IField, user: XdUser): XdQuery<XdIssue>? {
            return when (filterGroup) {
                predefinedFieldBy -> XdIssue.query(UserFieldValueCompanionFilterClosure eq user)
                predefinedFieldUpdatedBy -> XdIssue.query(UserFieldValueCompanionFilterClosure2 eq user)
                predefinedFieldVotedBy -> XdIssue.query(UserFieldValueCompanionFilterClosure3 contains user)
                predefinedFieldCommentedBy -> getCommentedIssues(user)
                predefinedFieldVisibleTo -> XdIssue.query(UserFieldValueCompanionFilterClosure4 contains user)
                predefinedFieldMentions -> mentionsProvider.getIssues(user)
                predefinedFieldReactionFrom -> getIssuesWithReactedComments(user)
                else -> null
            }
        }

        /**
         * In-memory counterpart of filter that tests one issue. It covers the same seven fields
         * and returns null for any other field, so both methods must be extended together.
         */
        fun matchesIssue(filterGroup: IField, it: XdIssue, user: XdUser): Boolean? {
            return when (filterGroup) {
                predefinedFieldBy -> it.reporter == user
                predefinedFieldUpdatedBy -> it.updatedBy == user
                predefinedFieldVotedBy -> it.voters.contains(user)
                // Maps each comment through the closure, removes duplicates, then checks the
                // result for the user.
                predefinedFieldCommentedBy -> it.comments.mapDistinct(UserFieldValueCompanionMatchesIssueClosure).contains(user)
                predefinedFieldVisibleTo -> it.permittedUser.contains(user)
                predefinedFieldMentions -> mentionsProvider.isMentioned(it, user)
                // Two steps: flat-maps the comments to collections, then maps those to distinct
                // values before the membership test.
                predefinedFieldReactionFrom -> it.comments.flatMapDistinct(UserFieldValueCompanionMatchesIssueClosure2).mapDistinct(
                    UserFieldValueCompanionMatchesIssueClosure3).contains(user)
                else -> null
            }
        }

        /**
         * Null entries in contextProjects are dropped before lookup. The request-scoped cache is
         * keyed by prototype and project list, so the intersect flag only matters on the first
         * computation for that key.
         */
        fun getUsers(
            prototype: XdCustomFieldPrototype,
            contextProjects: Iterable<XdProject?>,
            intersect: Boolean): Set<XdUser> {
            val projects = contextProjects.filterNotNull()
            return getPerRequestCustomFieldsCache().gerOrPutUsersForPrototype(prototype,
                                                                         projects,
                                                                         UserFieldValueCompanionGetUsersClosure(projects, prototype, intersect))
        }

        /**
         * Search keys for prefix matching: the login at offset 0, then the words of the full name.
         * Their offset starts after the login plus the localized description. A 4-character login
         * and a 10-character description start the full-name words at offset 14.
         */
        fun getUserKey(user: XdUser): Iterable<Pair<String, Int>> {
            val login = user.login
            return listOf(Pair(login, 0)) + PrefixTreeInstaller.splitWords(user.fullName,
                                                                           login.length + Localization.userSuggestionDescription().length)
        }
    }

    /**
     * Suggestable value with the given match offset that is not a full-name start node.
     */
    constructor(user: XdUser, matchingStart: Int) : this(user, matchingStart, true, false)

    /**
     * Match offset 0; suggestion controlled by the caller.
     */
    constructor(user: XdUser, shouldSuggest: Boolean) : this(user, 0, shouldSuggest, false)

    constructor(user: XdUser, matchingStart: Int, fullNameStartNode: Boolean) : this(user, matchingStart, true, fullNameStartNode)

    /**
     * Every constructor ends here; the field type is always singleUserFieldType.
     */
    constructor(user: XdUser, matchingStart: Int, shouldSuggest: Boolean, fullNameStartNode: Boolean) : super(user, matchingStart, singleUserFieldType, shouldSuggest) {
        this.fullNameStartNode = fullNameStartNode
        this.guest = user.isGuest
    }

    fun isFullNameStartNode(): Boolean {
        return fullNameStartNode
    }

    /**
     * Projects where this prototype is attached through a bundle that admits the user: bundle
     * usages are intersected with the prototype's instances, then mapped to distinct projects.
     */
    override fun getProjectsUsingValue(customFieldPrototype: XdCustomFieldPrototype): XdQuery<XdProject> {
        val matchesBundle = getProjectFieldsUsingValue(fieldValue)
        return (matchesBundle intersect customFieldPrototype.instances).mapDistinct(UserFieldValueGetProjectsUsingValueClosure)
    }

    private fun getProjectFieldsUsingValue(user: XdUser): XdQuery<XdProjectCustomField> {
        // Bundles that list the user directly, or whose second closure property is true.
        val base = UserFieldValueGetProjectFieldsUsingValueClosure contains user
        val entries = XdUsersBundle.query(base or (UserFieldValueGetProjectFieldsUsingValueClosure2 eq true))
        // Unions the project-field usages of each matching bundle, starting from an empty query,
        // so the result is empty when no bundle matches.
        return entries.asIterable().fold(XdProjectCustomField.emptyQuery()) { projectCustomFieldQuery, userBundle -> projectCustomFieldQuery union userBundle.projectFieldUsages }
    }

    /**
     * The login is the token that is parsed and matched; the full name is only shown as
     * description and display name.
     */
    override fun getName(value: XdUser): String {
        return value.login
    }

    override fun getDescription(): String {
        return fieldValue.fullName
    }

    override fun getDisplayName(filterGroup: IField?): String? {
        return fieldValue.fullName
    }

    /**
     * Only field identity matters; context, activity and projects are ignored.
     */
    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject?>?, field: IField): Boolean {
        val acceptsPredefinedFields = setOf(predefinedFieldVotedBy, predefinedFieldCommentedBy, predefinedFieldBy,
                                            predefinedFieldUpdatedBy, predefinedFieldVisibleTo, predefinedFieldMentions,
                                            predefinedFieldReactionFrom)
        return acceptsPredefinedFields.contains(field)
    }

    /**
     * context and me are unused; the wrapped user alone drives the query.
     */
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return filter(filterGroup, fieldValue)
    }

    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
        return matchesIssue(filterGroup, it, fieldValue)
    }

    /**
     * Checks run in order: star, then visible-to, then custom fields. For a custom field the user
     * must be among the field's users for the selected projects. The selected issues must also be
     * writable in the projects the logged-in user may write, and the user must not be banned.
     */
    override fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean {
        val commandField = getCommandField(field)
        val user = fieldValue
        if (predefinedFieldStar == commandField) {
            return canCreateStarringExecutor(context, user)
        }
        if (predefinedFieldVisibleTo == commandField) {
            return canCreateVisibleToExecutor(context, user)
        }
        var prototype: XdCustomFieldPrototype? = null
        if (commandField is XdAloneCustomField<*>) {
            // a user outside every bundle can only come from bundles that take all users
            prototype = if (allCustomFieldsCache.isUserInAnyBundle(user) ||
                !allCustomFieldsCache.userBundlesWithAllUsers.isEmpty()) getCommonPrototype(
                commandField,
                context) else null
        } else if (commandField is CategorizedCustomField) {
            val categorizedCustomField = commandField
            prototype = categorizedCustomField.prototype
        }
        if (prototype != null) {
            // When suggesting a remove command, a value that may not be removed is hidden at once.
            if (isSuggest && commandType == PredefinedCommandType.remove && !canRemoveValue(context, prototype)) {
                return false
            }
            return if (getUsers(prototype, context.selectedProjects, true).contains(user)) {
                val map = customFieldsSecurity.getProjectsToWriteOperations(xdLoggedInUser, prototype)
                // The projects where the logged-in user holds write operations for this prototype
                // are the ones the selected issues must belong to.
                context.isSelectedIssuesAccessible(map.mapKeys { it.key }) && !getBannedCacheable(user)
            } else {
                false
            }
        }
        return false
    }

    /**
     * Guests can never star. Starring for yourself needs an updatable star tag, created here if
     * missing. Starring for another user needs watch-update access to the selected issues, and
     * that user must be able to read issues in their projects.
     */
    private fun canCreateStarringExecutor(ctx: IContext, user: XdUser): Boolean {
        if (isGuest) {
            return false
        }
        return if (user.entity == currentUser.get()) {
            val tag = starService.findOrCreateStar(user)
            tag != null && tag.isAccessible(Operation.UPDATE)
        } else {
            ctx.isSelectedIssuesAccessible(Operation.UPDATE_WATCHES) && ctx.hasPermissionForSelectedIssuesProjects(Permission.READ_ISSUE, user)
        }
    }

    /**
     * Non-guests only, and the target user must be able to read issues in every project of the
     * selected issues.
     */
    private fun canCreateVisibleToExecutor(ctx: IContext, user: XdUser): Boolean {
        return !isGuest && ctx.hasPermissionForSelectedIssuesProjects(Permission.READ_ISSUE, user)
    }

    /**
     * Uses the user's avatar as the main icon. If a most related group exists and has an icon,
     * that icon is also embedded as a data URI.
     */
    override fun specifySuggestion(context: LocalContext, suggestion: Suggestion) {
        suggestion.icon = fieldValue.avatarUrl
        val mostRelatedGroup = userGroupService.getMostRelatedGroup(null, fieldValue)
        if (mostRelatedGroup != null) {
            val icon = mostRelatedGroup.icon
            suggestion.auxiliaryIcon = if (icon != null) DataURI(icon.mimeType!!,
                                                                 icon.content!!).dataURI else null
        }
    }

    /**
     * For star, an existing executor in the list with a compatible command type just gains this
     * user and null is returned. Otherwise a new executor is created. Visible-to always gets a new
     * executor, and any other field goes to the base class with the resolved field.
     */
    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor? {
        val realField = getCommandField(field)
        if (predefinedFieldStar == realField) {
            val executor =
                commandList.getCommandExecutor(realField) as UserCommandExecutor?
            if (executor != null && compareCommandTypes(executor.commandType, commandType)) {
                executor.addUser(fieldValue)
            } else {
                return UserCommandExecutor(realField, commandType, fieldValue)
            }
            return null
        }
        return if (predefinedFieldVisibleTo == realField) {
            VisibilityUserCommandExecutor(fieldValue, commandType, commandList)
        } else super.create(commandList, commandType, realField, ctx)
    }

    /**
     * Reads a set of banned entity ids cached in the current transaction under a fixed key, so one
     * set is built per transaction. When the cache yields null, the user's own banned flag is read
     * instead.
     */
    private fun getBannedCacheable(user: XdUser): Boolean {
        val txn = persistentEntityStore.andCheckCurrentTransaction
        val rawCache: Any? = txn.getCachedValue("allBannedIdSet", UserFieldValueBannedCacheableClosure(txn))
        return if (rawCache != null) {
            val cache: EntityIdSet? = rawCache as EntityIdSet?
            cache!!.contains(user.entityId)
        } else {
            user.banned
        }
    }


    /**
     * Chooses AbstractPredefinedFieldValue's implementation explicitly for the heavy-request
     * message among the inherited supertypes.
     */
    override fun getHeavyRequestMessage(filterGroup: IField): String? {
        return super<AbstractPredefinedFieldValue>.getHeavyRequestMessage(filterGroup)
    }
}
