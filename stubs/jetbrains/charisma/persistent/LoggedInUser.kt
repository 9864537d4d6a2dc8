// Stand-in for the host's logged-in user accessors (jetbrains.charisma.persistent): the user set for the
// current thread in jetbrains.youtrack.core.security.principalManager, or the guest when none is set.
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.principalManager
import kotlinx.dnq.toXd

val loggedInUserOrNull: Entity? get() = principalManager.getPrincipal()

val loggedInUser: Entity get() = loggedInUserOrNull ?: XdUser.guest.entity

val xdLoggedInUser: XdUser get() = loggedInUser.toXd()
