package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.iterate.EntityIterableBase

/**
 * Returns the ids of all banned users if that query is already cached, otherwise null.
 */
internal class UserFieldValueBannedCacheableClosure(private val txn: PersistentStoreTransaction) : () -> EntityIdSet? {
    /**
     * Converts to a set only when the banned-users query is already cached; null tells the caller
     * it is not.
     */
    override fun invoke(): EntityIdSet? {
        val allBanned = txn.find("User", "banned", true) as EntityIterableBase
        return if (allBanned.isCached) allBanned.toSet(txn) else null
    }
}
