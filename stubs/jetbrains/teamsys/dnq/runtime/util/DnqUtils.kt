// Stand-in for the persistence library (jetbrains.teamsys.dnq.runtime.util): the legacy class registry, type checks,
// and access to the current session, store and metadata.
package jetbrains.teamsys.dnq.runtime.util

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.query.metadata.ModelMetaData
import kotlinx.dnq.store.MemStore

object DnqUtils {
    /** The instance registered for [e]'s concrete type or its nearest registered supertype; for a null [e], for [entityType]. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <T> getPersistentClassInstance(e: Entity?, entityType: String): T =
        (MemStore.legacyClass(e?.type ?: entityType) ?: MemStore.legacyClass(entityType)) as T

    @JvmStatic fun setPersistentClassInstance(entityType: String, instance: BasePersistentClassImpl) = MemStore.setLegacyClass(entityType, instance)

    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <T> cast(e: Any?, entityType: String): T = e as T
    @JvmStatic fun _instanceOf(e: Entity?, entityType: String) = e != null && MemStore.isA(e.type, entityType)

    @JvmStatic fun getCurrentTransientSession(): TransientStoreSession = MemStore
    @JvmStatic fun getCurrentPersistentSession(): PersistentStoreTransaction = MemStore
    @JvmStatic fun getTransientStore(): TransientEntityStore = MemStore
    @JvmStatic fun getModelMetaData(): ModelMetaData = MemStore.modelMetaData

    /** Find-or-create: the first entity of [query], or a new one passed to [created]. */
    abstract class QueryingEntityCreator(val entityType: String) {
        abstract fun query(): Iterable<Entity>
        abstract fun created(entity: Entity)
        fun create(store: TransientEntityStore): Entity = query().firstOrNull() ?: MemStore.newEntity(entityType).also(::created)
    }

    @JvmStatic fun getEntityCreator(entityType: String, queriedParams: Set<String>): QueryingEntityCreator =
        object : QueryingEntityCreator(entityType) {
            override fun query(): Iterable<Entity> = MemStore.allOf(entityType)
            override fun created(entity: Entity) {}
        }
}
