/*
 * Suggests users for a set of containers, such as an entity a user is to be assigned to. It merges
 * users already tied to those containers with extra candidates filtered by a search prefix.
 * Providers registered per entity type supply each container's users and project. suggestXdUsers
 * first collects the relevant users, then picks additional candidates from secured-container
 * permissions or from project teams, and hands everything to a closure that yields results lazily.
 * Banned users, the guest and the logged-in user are dropped along the way, and a current
 * transaction on the persistent store is required.
 */
package jetbrains.charisma.customfields.complex.user.parser

import com.jetbrains.teamsys.dnq.database.currentTransactionOrThrow
import jetbrains.charisma.main.toCollection
import jetbrains.charisma.persistent.DatabaseUtils
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.plugin.XdRelevantUserService
import jetbrains.charisma.service.userFilterService
import jetbrains.charisma.service.userService
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.youtrack.api.ring.RingTeamApi
import jetbrains.youtrack.core.persistent.XdVisibilityEntity
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.RelevantUsersProvider
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.plus
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("relevantUserService")
class RelevantUserServiceImpl : XdRelevantUserService {
    @Autowired
    lateinit var ringTeamApi: RingTeamApi

    @Autowired
    private lateinit var providers: List<RelevantUsersProvider<*>>

    /**
     * Built on first use from the injected providers, keyed by entity type; if two providers share
     * a type, associateBy keeps the last one.
     */
    private val providersPool: Map<String, RelevantUsersProvider<*>> by lazy {
        providers.associateBy { it.entityType }
    }

    fun getProvider(entity: XdEntity): RelevantUsersProvider<XdEntity> {
        // Throws IllegalArgumentException when no provider is registered for the entity's type.
        return providersPool[entity.entity.type] as? RelevantUsersProvider<XdEntity> ?: throw IllegalArgumentException("Undefined provider for type " + entity.entity.type)
    }

    override fun suggestXdUsers(prefix: String?, containers: Iterable<XdEntity>): Iterable<XdUser> {
        // A null prefix becomes empty, which later matches every user.
        val trimmed = prefix?.trim() ?: ""
        val relevantUsers = getRelevantUsers(trimmed, containers)
        val currentUser: XdUser = xdLoggedInUser
        relevantUsers.remove(currentUser)
        val guest = userService.guest.toXd<XdUser>()
        // Runs the banned-equals-true query directly and loads the matching ids into a set, so
        // later checks are id lookups; throws if no transaction is open.
        val banned = ((XdUser::banned eq true).instantiate(XdUser.entityType, transientEntityStore.queryEngine, transientEntityStore.modelMetaData) as EntityIterableBase).toSet(persistentEntityStore.currentTransactionOrThrow)
        // Prefixes shorter than 4 characters prefer users permitted by secured containers, falling
        // back to team users when none is secured (null); e.g. "ab" uses permissions, "abcd"
        // always uses teams.
        val additionalUsers = if (trimmed.length < 4) {
            getPermittedUsers(guest, currentUser, trimmed, relevantUsers, banned, containers as Iterable<XdVisibilityEntity>)
                    ?: getTeamUsers(guest, currentUser, trimmed, relevantUsers, banned, containers)
        } else {
            getTeamUsers(guest, currentUser, trimmed, relevantUsers, banned, containers)
        }
        val closure = RelevantUserServiceImplSuggestXdUsersClosure(this, relevantUsers, trimmed, additionalUsers, currentUser, guest, banned, containers)
        // Nothing below is evaluated until the caller iterates the returned Iterable.
        return sequence { with(closure) { invoke() } }.asIterable()
    }

    /**
     * Checks users with permissions (for all secured projects) to contexts for EntityType
     *
     * @param prefix          searching string
     * @param banned          returned users should not be banned
     * @param securedContainers containers of an entity this user wants to be assigned
     * @return users permitted in every secured container, or null if none of the containers is secured
     */
    private fun getPermittedUsers(
            guest: XdUser,
            loggedInUser: XdUser,
            prefix: String,
            except: Set<XdUser>,
            banned: EntityIdSet,
            securedContainers: Iterable<XdVisibilityEntity>
    ): Iterable<XdUser>? {
        // Starts null so the first secured container seeds the query and each later one narrows
        // it; two secured projects yield only users permitted in both.
        var securedQuery: XdQuery<XdUser>? = null
        securedContainers.forEach {
            if (it.isSecured) {
                val permittedUser = it.permittedUser
                val permittedGroup = it.permittedGroup
                // Direct permitted users plus the distinct members of permitted groups.
                val allPermitted = permittedUser + permittedGroup.flatMapDistinct(XdUserGroup::users)
                securedQuery = securedQuery?.intersect(allPermitted) ?: allPermitted
            }
        }
        if (securedQuery == null) {
            return null
        }
        // Converted to an id set so getFilteredUsers can test membership by id.
        val permitted = DatabaseUtils.toIdSet(securedQuery!!.entityIterable)
        return getFilteredUsers(guest, loggedInUser, prefix, except, banned, permitted)
    }

    private fun getFilteredUsers(guest: XdUser, loggedInUser: XdUser, prefix: String, except: Set<XdUser>, banned: EntityIdSet, filter: EntityIdSet): Iterable<XdUser> {
        // An empty prefix scans all users; otherwise the prefix-tree search supplies the
        // candidates.
        val users = if (prefix.isEmpty()) XdUser.allUsers.entityIterable else userFilterService.searchInPrefixTree(prefix)
        return users.asSequence().mapNotNull {
            // A candidate passes only if its id is in filter and not banned, and it is neither
            // guest, logged-in user nor in except; the sequence stays lazy.
            if (filter.contains(it.id) && !banned.contains(it.id)) {
                val user = it.toXd<XdUser>()
                if (user != guest && user != loggedInUser && !except.contains(user)) {
                    user
                } else null
            } else null
        }.asIterable()
    }

    private fun getTeamUsers(guest: XdUser, loggedInUser: XdUser, prefix: String, except: Set<XdUser>, banned: EntityIdSet, containers: Iterable<XdEntity>): Iterable<XdUser>? {
        // Projects are collected into a LinkedHashSet, so duplicates collapse in first-seen order;
        // containers without a project give null, which is removed.
        val teamEntities = containers
                .toCollection(LinkedHashSet<Entity?>()) { getProvider(it).extractProject(it)?.entity }
                .filterNotNull()

        // Projects with no team are skipped, and distinct merges teams shared by several projects.
        val teams = teamEntities
                .mapNotNull { ringTeamApi.getProjectTeam(it)?.toXd<XdUserGroup>() }
                .distinct()

        return when {
            // Returns an empty list rather than null, so the fallback in suggestXdUsers always
            // yields a value.
            teams.isEmpty() -> emptyList()
            teams.size == 1 -> {
                val team = teams.first()
                val teamUserIds = DatabaseUtils.toIdSet(team.users.entityIterable)

                getFilteredUsers(guest, loggedInUser, prefix, except, banned, teamUserIds)
            }
            else -> {

                // With several teams the filter is the union of all members' ids; add may return a
                // different set, hence the reassignment.
                var teamUserIds = EntityIdSetFactory.newSet()
                teams.forEach { team ->
                    for (user in team.users.entityIterable) {
                        teamUserIds = teamUserIds.add(user.getId())
                    }
                }
                getFilteredUsers(guest, loggedInUser, prefix, except, banned, teamUserIds)
            }
        }
    }

    /**
     * Collects the prefix-matching, unbanned users that each container's provider extracts; the
     * guest is removed at the end.
     */
    fun getRelevantUsers(prefix: String, containers: Iterable<XdEntity>): MutableSet<XdUser> {
        val users = HashSet<XdUser>()
        containers.forEach {
            getProvider(it).extractUsers(it).forEach { user ->
                addUser(users, user, prefix)
            }
        }

        for (container in containers) {
            getProvider(container).extractUsers(container).forEach { user ->
                addUser(users, user, prefix)
            }
        }
        val guest = userService.guest
        users.remove(guest.toXd<XdUser>())
        return users
    }

    private fun addUser(container: MutableSet<XdUser>, user: XdUser, prefix: String) {
        if (!user.banned) {
            if (prefix.isNotEmpty()) {
                // With a prefix, the user is added on the first key value whose lowercased form
                // starts with the prefix, and the loop returns at once.
                for ((value) in UserFieldValue.getUserKey(user)) {
                    if (value.toLowerCase().startsWith(prefix)) {
                        container.add(user)
                        return
                    }
                }
            } else container.add(user)
        }
    }
}
