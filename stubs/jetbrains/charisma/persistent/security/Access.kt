// Stand-in for the host's REST access checks (jetbrains.charisma.persistent.security): permission checks of a
// raw user entity (rules in jetbrains.youtrack.core.security.PermissionRules) and "403 unless allowed".
package jetbrains.charisma.persistent.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.PermissionRules
import kotlinx.dnq.toXd
import javax.ws.rs.ForbiddenException

fun Entity?.hasPermission(permission: Permission): Boolean = PermissionRules.isGranted(this?.toXd<XdUser>(), permission)

@JvmName("userHasPermission")
fun hasPermission(user: Entity?, permission: Permission): Boolean = user.hasPermission(permission)

/** Throws 403 Forbidden unless [allowed]. */
fun assertAccess(allowed: Boolean) {
    if (!allowed) throw ForbiddenException("Access denied")
}
