/*
 * Reacts to user-group updates before constraints are checked: when a group's membership changes,
 * users who left and are still used as defaults of a user field keep their place in every bundle
 * that includes the group. The membership of all bundles with that group is then recomputed.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.listeners.GlobalXdListener

import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toMutableSet
import kotlinx.dnq.util.hasChanges

import org.springframework.stereotype.Component

@Component
class GroupsListener : GlobalXdListener<XdUserGroup>() {

    override fun updatedSyncBeforeConstraints(old: XdUserGroup, current: XdUserGroup) {
        if (old.hasChanges(XdUserGroup::users)) {
            // Users in the old membership but absent from the current one; deleted user entities
            // are skipped, and with no such users the bundle loop is skipped.
            val removedUsers = old.users.exclude(current.users).asSequence().filter { !it.isRemoved }.toList()
            if (removedUsers.isNotEmpty()) {
                // Users leaving the group stay in bundles where they are still used as defaults
                XdUsersBundle.filter { it.groups contains old }.asSequence().forEach { bundle ->

                    XdUserProjectCustomField.filter { it.bundle eq bundle }.asSequence().forEach { field ->
                        val updatedUsers = field.defaultUsers.toMutableSet()
                        // Keeps only defaults that just left the group, e.g. defaults {a, b} and
                        // removed {b, c} add only b as an individual of the bundle.
                        updatedUsers.retainAll(removedUsers)
                        bundle.individuals.addAll(updatedUsers)
                    }
                    XdUserCustomFieldDefaults.filter { it.bundle eq bundle }.asSequence().forEach { defaults ->
                        val updatedUsers = defaults.defaultValues.toMutableSet()
                        updatedUsers.retainAll(removedUsers)
                        bundle.individuals.addAll(updatedUsers)
                    }
                }
            }
            // Runs for any membership change, additions included, after removed defaults have been
            // added as individuals.
            XdUsersBundle.denormalizeUsersInBundlesForGroup(current)
        }
    }
}
