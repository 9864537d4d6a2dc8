// Stand-in for the persistence library (jetbrains.exodus.entitystore.util): factory of empty id sets.
package jetbrains.exodus.entitystore.util

import jetbrains.exodus.entitystore.iterate.EntityIdSet

object EntityIdSetFactory {
    @JvmStatic
    fun newSet() = EntityIdSet()
}
