// Stand-in for the persistence library (jetbrains.exodus.database): the transient (session-level) store API.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.metadata.ModelMetaData

/** Every entity of the in-memory store, and every `old` listener view, implements this. */
interface TransientEntity : Entity

interface TransientEntityStore {
    val queryEngine: QueryEngine
    val modelMetaData: ModelMetaData?

    /** Runs [block] in a transaction; nested calls join the outer one. Flushes at the outermost level. */
    fun <T> transactional(block: (TransientStoreSession) -> T): T
}

interface TransientStoreSession {
    /** Commits the changes so far; the session goes on. */
    fun flush()
    /** Drops the changes made since the last flush. */
    fun revert()
    fun newEntity(entity: Entity): Entity
    fun createPersistentEntityIterableWrapper(it: EntityIterable): EntityIterable
}

/** Where entity listeners are added (see kotlinx.dnq.listener.addListener). */
interface IEventsMultiplexer
