// Stand-in for the host's log-in over REST: HTTP Basic authentication against the stand-in's users. A request with
// no credentials runs as the guest; a login that does not exist or a wrong password gets 401. The user's password is
// the stored property "password" (root's is set at start-up from the setting "root.password", default "root").
package jetbrains.charisma.main

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.principalManager
import kotlinx.dnq.store.MemStore
import java.util.Base64
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.core.HttpHeaders
import javax.ws.rs.core.Response

@PreMatching
class BasicAuth : ContainerRequestFilter, ContainerResponseFilter {
    override fun filter(request: ContainerRequestContext) {
        val header = request.getHeaderString(HttpHeaders.AUTHORIZATION)
        val user = MemStore.transactional {
            if (header == null || !header.startsWith("Basic ")) return@transactional XdUser.guest
            val (login, password) = String(Base64.getDecoder().decode(header.substring(6))).split(":", limit = 2) + ""
            XdUser.findUser(login)?.takeIf { !it.banned && it.entity.getProperty("password") == password }
        }
        if (user == null) {
            request.abortWith(Response.status(Response.Status.UNAUTHORIZED).header(HttpHeaders.WWW_AUTHENTICATE, "Basic").build())
        } else {
            principalManager.setUser(user)
        }
    }

    override fun filter(request: ContainerRequestContext, response: ContainerResponseContext) = principalManager.setUser(null as XdUser?)
}
