// Stand-in for the persistence library (com.jetbrains.teamsys.dnq.database): entity operations and the base of the
// legacy persistent classes (*Impl), whose instances register per entity type (run()) and get beforeFlush triggers.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import kotlinx.dnq.store.MemStore

object EntityOperations {
    @JvmStatic fun equals(a: Any?, b: Any?): Boolean = a == b
    @JvmStatic fun isRemoved(e: Entity?): Boolean = e != null && MemStore.stored(e).mem.isRemoved
    @JvmStatic fun isNew(e: Entity?): Boolean = e != null && MemStore.stored(e).mem.isNew
    /** The property or link [name] changed in the current transaction. */
    @JvmStatic fun hasChanges(e: TransientEntity, name: String): Boolean = MemStore.stored(e).mem.changed(name)
    @JvmStatic fun hasChangesExcepting(e: TransientEntity, names: Array<String>): Boolean = MemStore.stored(e).mem.let { m ->
        m.snap != null && (m.props.keys + m.snap!!.props.keys + m.links.keys + m.snap!!.links.keys).any { it !in names && m.changed(it) }
    }
}

open class BasePersistentClassImpl {
    /** Creates a new entity of [entityType] in the current session. */
    protected open fun _constructor(entityType: String): Entity = MemStore.newEntity(entityType)

    /** Runs at flush for each new or changed (not removed) entity of the registered type and its subtypes. */
    open fun executeBeforeFlushTrigger(entity: Entity) {}

    /** Subclasses register themselves here (DnqUtils.setPersistentClassInstance). */
    open fun run() {}

    companion object {
        /** Creates an entity through the legacy class's constructor, as the legacy Xd entity types do. */
        @JvmStatic fun construct(impl: BasePersistentClassImpl, entityType: String): Entity = impl._constructor(entityType)

        @JvmStatic fun buildSet(params: Array<String>?): Set<String> = params?.toSet() ?: emptySet()
    }
}

val PersistentEntityStore.currentTransactionOrThrow: PersistentStoreTransaction get() = andCheckCurrentTransaction
