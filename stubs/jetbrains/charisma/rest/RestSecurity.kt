// Stand-in for the host's old REST helpers (jetbrains.charisma.rest): the logged-in check of old REST resources and
// the wait for the permission cache.
package jetbrains.charisma.rest

import javax.ws.rs.NotAuthorizedException

object IsLoggedInSecurityConstraint {
    /** Whether a user is logged in; the host's security sets it (no login in the stand-in: always true). */
    @JvmStatic
    var isLoggedIn: () -> Boolean = { true }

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
