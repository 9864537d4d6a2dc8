// Stand-in for the host's legacy hook called when user groups are merged or deleted
// (jetbrains.charisma.persistence.security).
package jetbrains.charisma.persistence.security

import jetbrains.exodus.entitystore.Entity

interface UserGroupMergeHandler {
    fun groupMerged(from: Entity, to: Entity)
    fun groupDeleted(deleted: Entity, successor: Entity)
    fun hasUsages(group: Entity): Boolean
}
