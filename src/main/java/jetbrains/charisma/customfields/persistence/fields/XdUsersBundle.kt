/*
 * Stores a users bundle whose members come from listed individuals and groups, with
 * aggregatedUsers as a stored cache of the result. Whenever individuals or groups have pending
 * changes, reading users or flushing the entity first asks the integrity service to rebuild that
 * cache. When containsAllUsersGroup is set, the cache is bypassed and all users are returned.
 * Merging, copying and per-project replacement move links or project fields between bundles.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.complex.user.BundleFieldIntegrityService
import jetbrains.charisma.customfields.complex.user.MergeUserBundleHandlers
import jetbrains.charisma.customfields.complex.user.XdUserCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryOf
import kotlinx.dnq.query.size
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N

@ApiClass
class XdUsersBundle(entity: Entity) : XdBundle<XdUser>(entity) {
    companion object : XdNaturalEntityType<XdUsersBundle>("UsersBundle", LegacyStoreContainer) {
        /**
         * Runs the integrity service's rebuild on each bundle whose groups link contains the given
         * group, one bundle at a time.
         */
        fun denormalizeUsersInBundlesForGroup(group: XdUserGroup) {
            val bundleFieldIntegrityService = ServiceLocator.getBean("bundleFieldIntegrityService") as BundleFieldIntegrityService
            XdUsersBundle.query(XdUsersBundle::groups contains group).asSequence().forEach {
                bundleFieldIntegrityService.denormalizeUsers(it)
            }
        }
    }

    /**
     * Cache that the integrity service rebuilds from individuals and groups. Users and
     * elementsCount read it only while containsAllUsersGroup is false.
     */
    val aggregatedUsers: XdMutableQuery<XdUser> by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR)

    @ApiProperty(access = [ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)])
    val individuals: XdMutableQuery<XdUser> by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR)

    @ApiProperty(access = [ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)])
    val groups: XdMutableQuery<XdUserGroup> by xdLink0_N(XdUserGroup, onDelete = OnDeletePolicy.CLEAR)

    /**
     * When true, users and elementsCount ignore the cache and use every user instead.
     */
    var containsAllUsersGroup: Boolean by xdBooleanProp()

    override fun beforeFlush() {
        super.beforeFlush()

        // Rebuilding here keeps the stored cache consistent with the individuals and groups
        // changed in this transaction before they are persisted.
        if (denormalizationRequired) {
            denormalizeUsers()
        }
    }

    @get:ApiMethod(scopes = [ApiScope.PLUGIN])
    val users: XdQuery<XdUser>
        get() {
            // Rebuilding on read as well means a caller sees members added earlier in the same
            // transaction, before any flush.
            if (denormalizationRequired) {
                denormalizeUsers()
            }

            return (if (containsAllUsersGroup) XdUser.getAllUsers() else aggregatedUsers)
        }

    /**
     * True only while either link carries unsaved changes. Once these are flushed, reads skip the
     * rebuild.
     */
    private val denormalizationRequired: Boolean
        get() = this.hasChanges(XdUsersBundle::individuals) || this.hasChanges(XdUsersBundle::groups)

    fun getSortedUsers(includeBanned: Boolean = false): XdQuery<XdUser> {
        val users = this.users.let {
            // Banned users are dropped unless includeBanned is true.
            if (includeBanned) it else it.query(XdUser::isBanned ne true)
        }

        return sortValues(users)
    }

    fun sortValues(users: XdQuery<XdUser>): XdQuery<XdUser> {
        val currentUser = xdLoggedInUserOrNull
        // Example: members named c, a and b, with b logged in, give b, a, c. If nobody is logged
        // in or that user is not a member, the result is plain name order.
        if (currentUser != null && currentUser in users) {
            // the logged-in user is listed first
            return XdUser.queryOf(currentUser) +
                    users.exclude(currentUser).sortedBy(XdUser::name)
        }
        return users.sortedBy(XdUser::name)
    }

    fun denormalizeUsers() {
        val bundleFieldIntegrityService = ServiceLocator.getBean("bundleFieldIntegrityService") as BundleFieldIntegrityService
        bundleFieldIntegrityService.denormalizeUsers(this)
    }

    override val fieldDefaultUsages: XdQuery<XdCustomFieldDefaults>
        get() = XdUserCustomFieldDefaults.filter { it.bundle eq this@XdUsersBundle }

    override fun mergeTo(bundle: XdBundle<*>): XdUsersBundle {
        if (bundle !is XdUsersBundle) { throw IllegalArgumentException("Wrong bundle type") }
        // A target that already holds all users is left as it is, because its flag overrides its
        // lists. Otherwise the target takes the source flag and gains the source individuals and
        // groups.
        if (!bundle.containsAllUsersGroup) {
            bundle.containsAllUsersGroup = containsAllUsersGroup
            bundle.individuals.addAll(individuals)
            bundle.groups.addAll(groups)
        }
        val ext = ServiceLocator.getBean("mergeUserBundleHandlers") as MergeUserBundleHandlers
        // Each registered handler sees both bundles before the source is deleted, so it can still
        // read this bundle's data.
        for (handler in ext.handlers) {
            handler.handleBundleMerge(this, bundle)
        }

        delete()

        return bundle
    }

    /**
     * The copy gets only the name, individuals and groups. containsAllUsersGroup is not carried
     * over, and the new links mark the copy for rebuild at flush.
     */
    override fun createCopy(name: String): XdBundle<XdUser> = XdUsersBundle.new {
        this.name = name
        this@XdUsersBundle.individuals.let { this.individuals.addAll(it) }
        this@XdUsersBundle.groups.let { this.groups.addAll(it) }
    }

    override val elementsCount: Int
        get() = if (containsAllUsersGroup) XdUser.getAllUsers().size() else aggregatedUsers.size()

    /**
     * Matches on login, not display name, among the current users. Reading users may rebuild the
     * cache first.
     */
    override fun findElement(name: String): XdUser? =
        users.query(XdUser::login eq name).firstOrNull()

    override val projectFieldUsages: XdQuery<XdProjectCustomField>
        get() = XdUserProjectCustomField.query(XdUserProjectCustomField::bundle eq this)

    /**
     * Only the given project's fields are moved to the copy; fields of other projects keep this
     * bundle. The cast throws if the copy is not a users bundle.
     */
    override fun replaceWithCopy(project: XdProject, copy: XdBundle<out XdEntity?>) {
        val userCopy = copy as XdUsersBundle
        XdUserProjectCustomField
                .query((XdUserProjectCustomField::bundle eq this) and (XdUserProjectCustomField::project eq project))
                .asIterable()
                .forEach { it.bundle = userCopy }
    }
}
