// Stand-in for the host's holder of permission caches (jetbrains.youtrack.security): invalidate() drops every
// SecurityCache bean that Spring registered.
package jetbrains.youtrack.security

import jetbrains.youtrack.core.security.SecurityCache
import org.springframework.beans.factory.ObjectProvider
import org.springframework.stereotype.Component

@Component("securityCacheContainer")
class SecurityCacheContainer(private val caches: ObjectProvider<SecurityCache>) {
    init {
        instance = this
    }

    fun invalidate() = caches.orderedStream().forEach { it.invalidate() }

    companion object {
        var instance: SecurityCacheContainer? = null
    }
}

val securityCacheContainer: SecurityCacheContainer
    get() = SecurityCacheContainer.instance ?: throw IllegalStateException("No securityCacheContainer bean")
