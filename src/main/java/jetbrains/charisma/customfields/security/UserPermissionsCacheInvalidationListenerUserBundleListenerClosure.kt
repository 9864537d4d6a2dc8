package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.youtrack.security.securityCacheContainer
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.util.hasChanges

class UserPermissionsCacheInvalidationListenerUserBundleListenerClosure internal constructor() : XdEntityListener<XdUsersBundle> {
    override fun addedSyncAfterConstraints(added: XdUsersBundle) {
        allCustomFieldsCache.invalidate()
    }

    override fun updatedSyncAfterConstraints(old: XdUsersBundle, current: XdUsersBundle) {
        when {
            old.hasChanges(XdUsersBundle::teams) -> {
                securityCacheContainer.invalidate()
            }
            old.hasChanges(XdUsersBundle::group) || old.hasChanges(XdUsersBundle::visibleForGuest) -> {
                allCustomFieldsCache.invalidate()
            }
        }
    }
}
