// Stand-in for the persistence library (kotlinx.dnq): entities, entity types, enums and wrapping.
package kotlinx.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.store.MemStore
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadOnlyProperty

/** Marker of where a type's entities live (one store here). */
interface StoreContainer

/** A typed view of a store entity. Equal when the entities are equal (also for `old` views). */
abstract class XdEntity(val entity: Entity) {
    val entityId: EntityId get() = entity.id
    val xdId: String get() = entityId.toString()
    val isNew: Boolean get() = MemStore.stored(entity).mem.isNew
    val isRemoved: Boolean get() = MemStore.stored(entity).mem.isRemoved
    open fun delete() = MemStore.delete(MemStore.stored(entity).mem)
    /** Called on each new or changed entity at flush; may change entities or throw ConstraintsValidationException. */
    open fun beforeFlush() {}
    override fun equals(other: Any?) = other is XdEntity && other.entity == entity
    override fun hashCode() = entity.hashCode()
    override fun toString() = "${javaClass.simpleName}(${entity})"
}

/** An entity type; each one registers itself with the store when created (the companion objects of Xd classes). */
abstract class XdEntityType<T : XdEntity> {
    abstract val entityType: String
    /** The Xd class of this type: the XdEntity type argument of the superclass, or the class enclosing the companion. */
    open val xdClass: Class<*>? by lazy { MemStore.xdClassOf(javaClass) ?: javaClass.enclosingClass }

    init {
        @Suppress("LeakingThis") MemStore.register(this)
    }

    open fun new(init: T.() -> Unit = {}): T = wrap(MemStore.newEntity(entityType)).apply(init)

    /** Live entities of this type and its subtypes, in creation order. */
    fun all(): XdQuery<T> = XdQuery { MemStore.allOf(entityType) }

    @Suppress("UNCHECKED_CAST")
    open fun wrap(entity: Entity): T = MemStore.wrap(entity) as T
}

open class XdNaturalEntityType<T : XdEntity>(override val entityType: String, val storeContainer: StoreContainer) : XdEntityType<T>()

/** A companion that wraps entities itself. */
interface XdNaturalWrapper {
    fun naturalWrap(entity: Entity): XdEntity
}

open class XdEnumEntity(entity: Entity) : XdEntity(entity) {
    val name: String get() = entity.getProperty("name") as String
}

/** One persistent entity per constant, found or created (by name); [initEnumValues] creates them all at the start. */
open class XdEnumEntityType<T : XdEnumEntity>(entityType: String, storeContainer: StoreContainer) :
    XdNaturalEntityType<T>(entityType, storeContainer) {
    private val constants = ArrayList<Pair<String, T.() -> Unit>>()

    fun enumField(init: T.() -> Unit = {}) = PropertyDelegateProvider<Any?, ReadOnlyProperty<Any?, T>> { _, p ->
        constants += p.name to init
        ReadOnlyProperty { _, _ -> constant(p.name, init) }
    }

    /** Creates the constants not yet stored (the library does so for every enum type when the store opens). */
    fun initEnumValues() = constants.forEach { (name, init) -> constant(name, init) }

    private fun constant(name: String, init: T.() -> Unit): T = MemStore.transactional {
        all().entityIterable.firstOrNull { it.getProperty("name") == name }?.let(::wrap)
            ?: new { MemStore.stored(entity).mem.set("name", name); init() }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> Entity.toXd(): T = MemStore.wrap(this) as T
