/*
 * Resolves a user named in an issue query or command, with no specific field given, to the issues,
 * custom field prototypes and project custom fields where that user appears. For filtering and
 * matching, the inherited result comes first. Issues where the user matches predefinedFieldBy or
 * predefinedFieldCommentedBy are then added to it. Prototype and project field lookups go through
 * the user bundles that contain the user, limited to what the logged-in user is permitted to read.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.complex.user.UserFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.XdAloneCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.security.allCustomFieldsCache
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.keyword.IUserField
import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.charisma.parser.userTreeKey
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union

/**
 * The base class gets userTreeKey and the field type's full access trees; the same type object
 * also backs getCustomFieldType and both tree properties.
 */
class ParserAloneUserField(private val customFieldType: UserFieldType<*>) : XdAloneCustomField<XdUser>(userTreeKey, customFieldType.fullAccessTrees), IUserField {

    override fun getCustomFieldType(): UserFieldType<*> = customFieldType

    val restrictedAccessTrees: Iterable<PrefixIterableKey<*>> get() = customFieldType.restrictedAccessTrees

    val fullAccessTrees: Iterable<PrefixIterableKey<*>> get() = customFieldType.fullAccessTrees

    /**
     * Takes the IUserField implementation of tree keys rather than the base class's.
     */
    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> = super<IUserField>.getTreeKeys(ctx)

    /**
     * The empty-value key comes first, then IUserField's command keys, with the user group key
     * last.
     */
    override fun getCommandTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>>
        = listOf(emptyCustomFieldTreeKey) + super<IUserField>.getCommandTreeKeys(ctx) + userGroupTreeKey

    override fun filterIssues(it: XdCustomFieldPrototype, value: XdUser?): XdQuery<XdIssue> {
        // Searches all issues through the single user field type, passing the underlying entity,
        // or null when no user is given.
        return singleUserFieldType.filterIssues(XdIssue.all(), it, value?.entity)
    }

    override fun getIdsForFieldValue(value: IFieldValue<*>, context: IContext): Iterable<String> {
        // A var is used because each += on an Iterable builds a new list; the extra ids are added
        // only for a UserFieldValue.
        var superIds = super.getIdsForFieldValue(value, context)
        if (value is UserFieldValue) {
            superIds += predefinedFieldBy.getIdsForFieldValue(value, context)
            superIds += predefinedFieldCommentedBy.getIdsForFieldValue(value, context)
        }
        return superIds;
    }

    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        // A UserFieldValue is accepted before the base class is asked, so the base class cannot
        // reject it.
        return value is UserFieldValue || super.acceptsFieldValue(context, activity, projects, value)
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        // A MyFieldValue stands for the caller (me), and a UserFieldValue carries its own user.
        // Any other value leaves user null, so appendFilter returns the inherited result
        // unchanged.
        val superIssues = super.filter(value, context, me)
        var user: XdUser? = null
        if (value is MyFieldValue) {
            user = me
        } else if (value is UserFieldValue) {
            user = value.fieldValue as XdUser?
        }
        return appendFilter(superIssues, user)
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        val superMatches = super.matchesIssue(issue, value, context, me)
        // A true or null inherited result is returned as is; only false goes on to the checks on
        // the predefined fields.
        if (superMatches != false) {
            return superMatches
        }
        return when (value) {
            is MyFieldValue -> matchesPredefined(issue, me)
            is UserFieldValue -> matchesPredefined(issue, value.fieldValue as XdUser?)
            is EmptyCustomFieldValue -> false
            else -> null
        }
    }

    override fun getBaseFieldValue(filterField: IFieldValue<*>?): BaseFieldValue<XdUser>? {
        // Only a UserFieldValue gives a base value; MyFieldValue and every other kind give null.
        return filterField as? UserFieldValue
    }

    override fun getPrototypes(value: IFieldValue<*>): XdQuery<XdCustomFieldPrototype> {
        val baseFieldValue = getBaseFieldValue(value) ?: return XdCustomFieldPrototype.emptyQuery()
        val user = baseFieldValue.fieldValue as XdUser? ?: return XdCustomFieldPrototype.emptyQuery()
        // A bundle qualifies if it contains the all-users group or if its aggregated users include
        // this user.
        val bundles = XdUsersBundle.query(or(eq(XdUsersBundle::containsAllUsersGroup, true), contains(XdUsersBundle::aggregatedUsers, user)))
        // Starts from an empty query and unions each bundle's prototypes, including removed ones,
        // so no qualifying bundle means an empty result.
        return bundles.asIterable().fold(XdCustomFieldPrototype.emptyQuery()) { accumulator: XdQuery<XdCustomFieldPrototype>, bundle ->
            accumulator.union(customFieldsSecurity.getPermittedCustomFieldPrototypes(xdLoggedInUser, bundle, Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED))
        }
    }

    override fun getReadPermittedProjectCustomFields(value: IFieldValue<*>, sorted: Boolean, ctx: IContext): XdQuery<XdProjectCustomField>? {
        val baseFieldValue = getBaseFieldValue(value) ?: return XdProjectCustomField.emptyQuery()
        // Fields from all-users bundles come first, with null entries dropped; this is the whole
        // result when the value holds no user.
        val bundles = customFieldsSecurity.getPermittedAllUsersBundleProjectCustomFields(xdLoggedInUser)
        val result = XdProjectCustomField.all().query(IterableDecorator(bundles.filterNotNull().map { bundle -> bundle.entity }))
        val user = (baseFieldValue.fieldValue as XdUser?) ?: return result
        // The cache check skips the per-bundle unions for a user who is in no bundle.
        return if (allCustomFieldsCache.isUserInAnyBundle(user)) {
            appendPermittedCustomFields(user, result, sorted)
        } else result
    }

    private fun appendPermittedCustomFields(user: XdUser, result: XdQuery<XdProjectCustomField>, sorted: Boolean): XdQuery<XdProjectCustomField> {
        // A null bundle list from the cache returns an empty query and drops the all-users result
        // as well.
        val userBundles = allCustomFieldsCache.getUserBundles(user) ?: return XdProjectCustomField.emptyQuery()
        // sorted chooses between SORTED_READ and UNSORTED_READ access for every bundle.
        return userBundles.fold(result) { accumulator: XdQuery<XdProjectCustomField>, bundle -> accumulator.union(customFieldsSecurity.getPermittedProjectCustomFields(xdLoggedInUser, bundle, if (sorted) Security.CustomFieldsAccess.SORTED_READ else Security.CustomFieldsAccess.UNSORTED_READ)) }
    }

    private fun appendFilter(issues: XdQuery<XdIssue>?, user: XdUser?): XdQuery<XdIssue>? {
        if (user == null) {
            return issues
        }
        // A null filter becomes an empty query, so a missing predefined filter adds nothing.
        val filterBy = UserFieldValue.filter(predefinedFieldBy, user) ?: XdIssue.emptyQuery()
        val filterCommentedBy = UserFieldValue.filter(predefinedFieldCommentedBy, user) ?: XdIssue.emptyQuery()
        // A null inherited query is treated as empty. For example, a null result with a given user
        // yields only the issues that match either predefined field.
        return ((issues ?: XdIssue.emptyQuery()).union(filterBy)).union(filterCommentedBy)
    }

    private fun matchesPredefined(issue: XdIssue, user: XdUser?): Boolean {
        if (user == null) return false
        // Comparing with == true makes a null answer count as no match.
        return UserFieldValue.matchesIssue(predefinedFieldBy, issue, user) == true ||
                UserFieldValue.matchesIssue(predefinedFieldCommentedBy, issue, user) == true
    }

}
