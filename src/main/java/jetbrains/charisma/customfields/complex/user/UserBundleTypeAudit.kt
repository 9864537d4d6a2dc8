/*
 * Spring component that, once initialised, registers a users-bundle listener with the events
 * multiplexer. The companion supplies the security logger, the listener factory and helpers that
 * render users by login and groups by name.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.springframework.configuration.runtime.ServiceLocatorAdapter
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/** Writes the changes of users bundles to the security log. */
@Component
class UserBundleTypeAudit : ServiceLocatorAdapter() {

    @Autowired
    lateinit var eventsMultiplexer: IEventsMultiplexer

    /**
     * Registration waits until after init, so the autowired multiplexer is already set.
     */
    override fun onAfterInit() {
        eventsMultiplexer.addListener(XdUsersBundle, createUsersBundleListener())
    }

    override fun getDependeeNames() = emptyList<String>()

    companion object : KSecurityLogging() {

        fun createUsersBundleListener(): XdEntityListener<XdUsersBundle> = UserBundleTypeAuditCreateUsersBundleListenerClosure()

        // Example: users with logins a and b give "[a, b]", and an empty sequence gives "[]".
        fun buildUsersRepresentation(users: Sequence<XdUser>): String = users.joinToString(", ", "[", "]") { it.login }

        fun buildGroupsRepresentation(groups: Sequence<XdUserGroup>): String = groups.joinToString(", ", "[", "]") { it.name }
    }
}
