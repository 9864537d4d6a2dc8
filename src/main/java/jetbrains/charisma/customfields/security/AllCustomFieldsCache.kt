/*
 * Keeps precomputed custom-field security data: all field prototypes, the users bundles flagged as
 * containing all users, the users placed in any bundle, and a per-user lookup of their bundles.
 * Everything is computed inside a transaction at construction and recomputed on each invalidate
 * call. Each volatile field is replaced with a new value rather than changed in place.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.webr.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.YouTrackQueryEngine
import jetbrains.youtrack.core.persistent.YouTrackQueryEngine.MultiValueGetter
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.SecurityCache
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.toSet
import mu.KLogging
import org.springframework.stereotype.Component

@LocalScoped
@Component("allCustomFieldsCache")
open class AllCustomFieldsCache : SecurityCache {
    @Volatile lateinit var allCustomFieldPrototypes : Set<XdCustomFieldPrototype>
    @Volatile lateinit var userBundlesWithAllUsers : List<XdUsersBundle>
    /**
     * Holds the ids of users found in at least one users bundle, and isUserInAnyBundle tests
     * membership against this set.
     */
    @Volatile lateinit var usersWithAnyBundle : EntityIdSet
    @Volatile private lateinit var userBundlesGetter : MultiValueGetter

    companion object : KLogging()

    init {
        transactional {
            calculate()
        }
    }

    override fun invalidate() {
        calculate()
    }

    /**
     * This always reports true, since the constructor has already run the first calculation.
     */
    override val initComplete get() = true

    /**
     * There is nothing to wait for, because calculate runs synchronously inside invalidate.
     */
    override fun waitForPermissionCacheRecalculation() {}

    fun isUserInAnyBundle(user : XdUser) = usersWithAnyBundle.contains(user.entityId)

    /**
     * Returns the bundle ids for the user from the cached multi-value getter, and the result may
     * be null.
     */
    fun getUserBundles(user : XdUser) : Iterable<EntityId>? {
        return userBundlesGetter.getValue(user.entityId)
    }

    private fun calculate() {
        allCustomFieldPrototypes = XdCustomFieldPrototype.all().toSet()
        userBundlesWithAllUsers = XdUsersBundle.query(XdUsersBundle::containsAllUsersGroup eq true).toList()
        usersWithAnyBundle =
                usersInBundlesIterable.let { it.toSet(it.transaction) }
        // This only logs a warning. The set is kept whatever its size.
        if (usersWithAnyBundle.count() > 10000) {
            logger.warn("More than 10000 users are used in some bundle, this is suboptimal")
        }

        // the cached instance of this iterable maps each user to the bundles containing them
        userBundlesGetter =
                usersInBundlesIterable.let { it.getOrCreateCachedInstance(it.transaction) } as MultiValueGetter
    }

    /**
     * The query engine bean is fetched again on each read, so the two fields built from this
     * iterable each come from a separate call.
     */
    private val usersInBundlesIterable : EntityIterableBase
        get() = (ServiceLocator.getBean("queryEngine") as YouTrackQueryEngine).allUsersInUserBundles
}
