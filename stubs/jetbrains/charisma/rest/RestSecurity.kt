// Stand-in for the host's old REST helpers (jetbrains.charisma.rest): the logged-in check of old REST resources and
// the wait for the permission cache.
package jetbrains.charisma.rest

import jetbrains.charisma.persistent.xdLoggedInUser
import javax.ws.rs.NotAuthorizedException

object IsLoggedInSecurityConstraint {
    /** Whether a user is logged in: the guest (a request without credentials) is not. */
    @JvmStatic
    var isLoggedIn: () -> Boolean = { !xdLoggedInUser.isGuest }

    @JvmStatic
    fun check() {
        if (!isLoggedIn()) throw NotAuthorizedException("Login required")
    }
}

object RestUtil {
    /** The stand-in has no asynchronous permission cache: nothing to wait for. */
    @JvmStatic
    fun waitForPermissionCacheRecalculation() {}
}
