// Stand-in for the host's user services (jetbrains.charisma.service): the guest, user search by name prefix,
// relevant users and a user's search settings.
package jetbrains.charisma.service

import jetbrains.charisma.plugin.XdRelevantUserService
import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSearchRequest
import jetbrains.youtrack.persistent.searchRequest
import jetbrains.youtrack.persistent.XdPropertyVisibility
import jetbrains.charisma.customfields.persistence.propertyVisibility
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd

class UserService {
    val guest: Entity get() = XdUser.guest.entity
}

val userService = UserService()

/** Users whose login or full name starts with the prefix (case-insensitive), not banned. */
class UserFilterService {
    enum class RenderStyle {
        LOGIN, FULL_NAME, FULL_NAME_AND_LOGIN,
        /** The current user as "me", others by full name and login. */
        ME_VISIBLE_NAME_LOGIN;

        fun visibleNameWithLogin(user: Entity): String = user.toXd<XdUser>().let { "${it.fullName} (${it.login})" }
        fun render(user: Entity): String = if (user == jetbrains.charisma.persistent.loggedInUserOrNull) "me" else visibleNameWithLogin(user)
    }

    fun searchInPrefixTree(prefix: String): Iterable<Entity> = searchInPrefixTree(prefix) { true }

    fun searchInPrefixTree(prefix: String, filter: (XdUser) -> Boolean): Iterable<Entity> =
        XdUser.all().asSequence().filter { !it.banned && matches(it, prefix) && filter(it) }.map { it.entity }.toList()

    /** The [users] that match [prefix]. */
    fun search(prefix: String?, users: Iterable<Entity>): Iterable<Entity> =
        users.filter { prefix.isNullOrEmpty() || matches(it.toXd(), prefix) }

    private fun matches(user: XdUser, prefix: String): Boolean =
        user.login.startsWith(prefix, ignoreCase = true) ||
            user.fullName.split(' ').any { it.startsWith(prefix, ignoreCase = true) } ||
            user.fullName.startsWith(prefix, ignoreCase = true)
}

val userFilterService = UserFilterService()

val relevantUserService: XdRelevantUserService
    get() = ServiceLocator.getBean("relevantUserService") as XdRelevantUserService

class UserProfileService {
    /** The user's search settings (with the field visibility), made on first use. */
    fun getSearchRequest(user: XdUser): XdSearchRequest =
        user.searchRequest ?: XdSearchRequest.new().also { it.propertyVisibility = XdPropertyVisibility.new(); user.searchRequest = it }
}

val userProfileService = UserProfileService()
