/*
 * Keeps the group references of users bundles correct when a user group is merged into another or
 * deleted, and reports whether any bundle still uses a group.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUserGroup

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class BundleUserGroupMergeHandler : UserGroupMergeHandler {
    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        // Every bundle that contains from gets to in its place.
        XdUsersBundle.query(XdUsersBundle::groups contains from).asSequence().forEach {
            it.groups.remove(from)
            it.groups.add(to)
        }
    }

    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        // On deletion the group is only removed; successor is not added to any bundle.
        XdUsersBundle.query(XdUsersBundle::groups contains deleted).asSequence().forEach {
            it.groups.remove(deleted)
        }
    }

    /**
     * True when at least one users bundle lists the group.
     */
    override fun hasUsages(group: XdUserGroup): Boolean = XdUsersBundle.query(XdUsersBundle::groups contains group).isNotEmpty
}
