// Stand-in for the host's security (jetbrains.youtrack.core.security): operations, permissions, the rules
// that grant them, the logged-in user of the current thread and the "security" service.
// Rules: "root" may do everything; any other user may read, create and update issues (and watch them) but
// not read private fields, administer fields or the application, or update projects; the guest may only read.
package jetbrains.youtrack.core.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.query
import kotlinx.dnq.query.ne
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

enum class Operation { READ, UPDATE, UPDATE_WATCHES, DELETE }

enum class Permission(val operation: Operation) {
    READ_ISSUE(Operation.READ),
    CREATE_ISSUE(Operation.UPDATE),
    UPDATE_ISSUE(Operation.UPDATE),
    PRIVATE_READ_ISSUE(Operation.READ),
    PRIVATE_UPDATE_ISSUE(Operation.UPDATE),
    READ_PROJECT(Operation.READ),
    UPDATE_PROJECT(Operation.UPDATE),
    ADMIN_READ_APP(Operation.READ),
    ADMIN_UPDATE_APP(Operation.UPDATE)
}

/** Who is granted what (the same in every project). */
object PermissionRules {
    private val userPermissions = setOf(Permission.READ_ISSUE, Permission.CREATE_ISSUE, Permission.UPDATE_ISSUE, Permission.READ_PROJECT)
    private val guestPermissions = setOf(Permission.READ_ISSUE, Permission.READ_PROJECT)

    fun isGranted(user: XdUser?, permission: Permission, project: XdProject? = null): Boolean = when {
        user == null -> false
        user.isRoot -> true
        user.banned -> false
        user.isGuest -> permission in guestPermissions
        else -> permission in userPermissions
    }

    /** May [user] do [operation] on issues (READ, UPDATE, UPDATE_WATCHES) or on other entities (READ only)? */
    fun isAccessible(user: XdUser?, operation: Operation, isIssue: Boolean): Boolean = when {
        user == null -> false
        user.isRoot -> true
        user.banned -> false
        operation == Operation.READ -> true
        user.isGuest -> false
        else -> isIssue && operation != Operation.DELETE
    }
}

/** Holds the logged-in user of each thread; the start and the tests set it. */
class PrincipalManager {
    private val user = ThreadLocal<Entity?>()
    private val temporary = ThreadLocal<Entity?>()

    /** The user acting now: a temporary server principal if one is set, else the logged-in user. */
    fun getPrincipal(): Entity? = temporary.get() ?: user.get()

    fun setUser(user: Entity?) = this.user.set(user)

    fun setUser(user: XdUser?) = setUser(user?.entity)

    fun setTemporaryServerPrincipal(principal: Entity) = temporary.set(principal)

    fun unsetTemporaryServerPrincipal() = temporary.remove()

    /** Runs [block] with [user] logged in, then restores the previous user. */
    fun <T> runAs(user: XdUser?, block: () -> T): T {
        val previous = this.user.get()
        setUser(user)
        try {
            return block()
        } finally {
            this.user.set(previous)
        }
    }
}

val principalManager = PrincipalManager()

val loggedInUserOrNull: Entity? get() = principalManager.getPrincipal()

val xdLoggedInUserOrNull: XdUser? get() = loggedInUserOrNull?.toXd()

interface SecurityCache {
    val initComplete: Boolean
    fun invalidate()
    fun waitForPermissionCacheRecalculation()
}

@Component("security")
open class Security {
    enum class CustomFieldsAccess(val read: Boolean, val sorted: Boolean, val withRemoved: Boolean) {
        SORTED_READ(true, true, false),
        UNSORTED_READ(true, false, false),
        UNSORTED_READ_WITH_REMOVED(true, false, true),
        UNSORTED_WRITE(false, false, false),
        UNSORTED_WRITE_WITH_REMOVED(false, false, true)
    }

    /** The anonymous user. */
    open val guest: Entity get() = XdUser.guest.entity

    open fun hasPermission(user: Entity?, permission: Permission): Boolean =
        PermissionRules.isGranted(user?.toXd<XdUser>(), permission)

    /** The projects in which [user] has [permission]; archived ones only if asked. */
    open fun getProjectsUnordered(user: Entity, permission: Permission, includeArchived: Boolean): Iterable<Entity> {
        val xdUser = user.toXd<XdUser>()
        val projects = if (includeArchived) XdProject.all() else XdProject.query(XdProject::archived ne true)
        return projects.asSequence().filter { PermissionRules.isGranted(xdUser, permission, it) }.map { it.entity }.toList()
    }
}

val security: Security = Security()
