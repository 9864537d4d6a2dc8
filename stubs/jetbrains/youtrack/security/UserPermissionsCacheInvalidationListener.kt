// Stand-in for the host's listener that keeps the permission caches in step with the data (jetbrains.youtrack.security):
// at start it adds the module's user-bundle listener, which recalculates the custom-field caches when a user bundle changes,
// and the host's own: once a change is stored, a field prototype added or removed, or a user bundle changed in any way
// (its users also change with the members of its groups), drops every permission cache.
package jetbrains.youtrack.security

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.security.UserPermissionsCacheInvalidationListenerUserBundleListenerClosure
import kotlinx.dnq.XdEntity
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.store.MemStore
import org.springframework.stereotype.Component
import javax.annotation.PostConstruct

@Component
class UserPermissionsCacheInvalidationListener {
    private object StoredChange : XdEntityListener<XdEntity> {
        override fun addedAsync(added: XdEntity) = securityCacheContainer.invalidate()
        override fun updatedAsync(old: XdEntity, current: XdEntity) = securityCacheContainer.invalidate()
        override fun removedAsync(removed: XdEntity) = securityCacheContainer.invalidate()
    }

    @PostConstruct
    fun register() {
        MemStore.addListener(XdUsersBundle, UserPermissionsCacheInvalidationListenerUserBundleListenerClosure())
        MemStore.addListener(XdUsersBundle, StoredChange)
        MemStore.addListener(XdCustomFieldPrototype, StoredChange)
    }
}
