// Stand-in for the persistence library (jetbrains.exodus.entitystore.iterate): the base iterable and id sets.
package jetbrains.exodus.entitystore.iterate

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import kotlinx.dnq.store.MemStore

/** Lazy iterable over a snapshot function: evaluated again on every iteration. Open for the host's query engine. */
open class EntityIterableBase(private val items: () -> List<Entity>) : EntityIterable {
    override fun iterator(): Iterator<Entity> = items().iterator()
    open val isCached: Boolean get() = true
    open val transaction: PersistentStoreTransaction get() = MemStore
    open val source: EntityIterableBase get() = this
    open fun getOrCreateCachedInstance(txn: PersistentStoreTransaction): EntityIterableBase = this
    fun toSet(txn: PersistentStoreTransaction): EntityIdSet = EntityIdSet(map { it.id }.toSet())

    /** The entities of this iterable whose link [linkName] points into [targets]. */
    fun findLinks(targets: EntityIterable, linkName: String): EntityIterable {
        val ids = targets.map { it.id }.toSet()
        return EntityIterableBase { filter { e -> e.getLinks(linkName).any { it.id in ids } } }
    }
}

/** Immutable id set: [add] returns a new set. */
class EntityIdSet(private val ids: Set<EntityId> = emptySet()) : Iterable<EntityId> {
    operator fun contains(id: EntityId?) = id in ids
    fun add(id: EntityId) = EntityIdSet(ids + id)
    val isEmpty: Boolean get() = ids.isEmpty()
    fun count() = ids.size
    override fun iterator() = ids.iterator()
}
