package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.youtrack.security.securityCacheContainer
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.util.hasChanges

class UserPermissionsCacheInvalidationListenerUserBundleListenerClosure internal constructor() : XdEntityListener<XdUsersBundle> {
    /**
     * Adding a new bundle clears only the custom field cache.
     */
    override fun addedSyncAfterConstraints(added: XdUsersBundle) {
        allCustomFieldsCache.invalidate()
    }

    override fun updatedSyncAfterConstraints(old: XdUsersBundle, current: XdUsersBundle) {
        // a users bundle has no teams, group or guest visibility of its own: its groups, individuals and
        // "all users" flag stand for them
        when {
            // `when` stops at the first match, so a groups change invalidates only the security
            // cache, even if individuals or the all-users flag changed too.
            old.hasChanges(XdUsersBundle::groups) -> {
                securityCacheContainer.invalidate()
            }
            old.hasChanges(XdUsersBundle::individuals) || old.hasChanges(XdUsersBundle::containsAllUsersGroup) -> {
                allCustomFieldsCache.invalidate()
            }
        }
    }
}
