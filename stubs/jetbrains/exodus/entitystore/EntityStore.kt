// Stand-in for the persistence library (jetbrains.exodus.entitystore): ids, iterables, store and transaction types.
package jetbrains.exodus.entitystore

/** Entity id; `toString()` is "typeId-localId" and round-trips through [EntityId.parse]. */
data class EntityId(val typeId: Int, val localId: Long) {
    override fun toString() = "$typeId-$localId"

    companion object {
        fun parse(s: String): EntityId? =
            s.split('-').takeIf { it.size == 2 }?.let { runCatching { EntityId(it[0].toInt(), it[1].toLong()) }.getOrNull() }
    }
}

/**
 * Xodus's own EntityIterable also declares members such as size(), getFirst() and intersect();
 * this stub offers only iteration, and isEmpty here opens an iterator.
 */
interface EntityIterable : Iterable<Entity> {
    val isEmpty: Boolean get() = !iterator().hasNext()
}

open class EntityStoreException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)

interface PersistentStoreTransaction {
    val store: PersistentEntityStore
    fun find(entityType: String, propertyName: String, value: Comparable<*>): EntityIterable
}

interface PersistentEntityStore {
    val andCheckCurrentTransaction: PersistentStoreTransaction
    fun getEntity(id: EntityId): Entity
    fun getLinkId(txn: PersistentStoreTransaction, linkName: String, allowCreate: Boolean): Int
}
