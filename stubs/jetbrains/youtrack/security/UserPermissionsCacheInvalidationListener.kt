// Stand-in for the host's listener that keeps the permission caches in step with the data (jetbrains.youtrack.security):
// at start it adds the module's user-bundle listener, which recalculates the custom-field caches when a user bundle changes.
package jetbrains.youtrack.security

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.security.UserPermissionsCacheInvalidationListenerUserBundleListenerClosure
import kotlinx.dnq.store.MemStore
import org.springframework.stereotype.Component
import javax.annotation.PostConstruct

@Component
class UserPermissionsCacheInvalidationListener {
    @PostConstruct
    fun register() = MemStore.addListener(XdUsersBundle, UserPermissionsCacheInvalidationListenerUserBundleListenerClosure())
}
