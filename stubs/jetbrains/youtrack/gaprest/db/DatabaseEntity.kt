// Stand-in for the host's gap REST database layer (jetbrains.youtrack.gaprest.db): REST entities backed by a stored
// entity, their collections, and XodusDatabase, which wraps stored entities as REST entities and reads/writes the
// wrapped Xd entity's properties by name for the property delegates.
package jetbrains.youtrack.gaprest.db

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResourceFactory
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.ValueStore
import jetbrains.gap.resource.metadata.ValueStores
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

/** A REST entity over a stored entity ([entity]) and its Xd wrapper ([xdEntity]); detached while not stored. */
abstract class DatabaseEntity : jetbrains.gap.resource.Entity() {
    @get:JsonIgnore
    var storedEntity: Entity? = null
        internal set

    /** The Xd class of [xdEntity], set by `entityDelegate`. */
    @get:JsonIgnore
    var xdClass: KClass<out XdEntity>? = null

    @get:JsonIgnore
    val entity: Entity
        get() = storedEntity ?: throw IllegalStateException("${XodusDatabase.plainClass(javaClass).simpleName} is not stored")

    @get:JsonIgnore
    abstract val xdEntity: XdEntity

    @get:JsonIgnore
    val isStored: Boolean get() = storedEntity != null

    override val id: String
        get() = storedEntity?.id?.toString() ?: providedValues["id"] as? String ?: ""

    override fun provides(property: kotlin.reflect.KProperty<*>): Boolean = isStored || super.provides(property)

    open fun delete() = xdEntity.delete()

    override fun equals(other: Any?): Boolean =
        other is DatabaseEntity && (if (isStored) other.storedEntity == storedEntity else other === this)

    override fun hashCode(): Int = storedEntity?.hashCode() ?: System.identityHashCode(this)

    override fun toString(): String = "${javaClass.simpleName}($id)"

    companion object {
        init {
            XodusDatabase.install()
        }

        /** Sub-resource factories of user and group collections (individuals, groups, default values). */
        val childLinkUser: ResourceFactory = ChildLinkSequenceResourceFactory()
        val childLinkGroup: ResourceFactory = ChildLinkSequenceResourceFactory()
    }

    init {
        XodusDatabase.install()
    }
}

/** A collection of REST entities over stored entities ([iterable]); implementations write through add/remove/clear. */
interface DatabaseEntities<T : DatabaseEntity> : MutableCollection<T> {
    val entityType: KClass<out T>
    val iterable: Iterable<Entity>

    fun wrapEntity(entity: Entity): T = XodusDatabase.wrap(entityType.java, entity)

    override val size: Int get() = iterable.count()
    override fun isEmpty(): Boolean = !iterable.iterator().hasNext()
    override fun contains(element: T): Boolean = element.isStored && iterable.any { it == element.entity }
    override fun containsAll(elements: Collection<T>): Boolean = elements.all { contains(it) }
    override fun addAll(elements: Collection<T>): Boolean = elements.fold(false) { changed, e -> add(e) || changed }
    override fun removeAll(elements: Collection<T>): Boolean = elements.fold(false) { changed, e -> remove(e) || changed }
    override fun retainAll(elements: Collection<T>): Boolean = removeAll(filter { it !in elements })
    override fun clear() {
        toList().forEach { remove(it) }
    }

    override fun iterator(): MutableIterator<T> {
        val items = iterable.map { wrapEntity(it) }.iterator()
        return object : MutableIterator<T> {
            var last: T? = null
            override fun hasNext() = items.hasNext()
            override fun next(): T = items.next().also { last = it }
            override fun remove() {
                this@DatabaseEntities.remove(last ?: throw IllegalStateException())
            }
        }
    }
}

/**
 * The to-many side [name] of [source] whose elements point back to it through their link [oppositeName]
 * (the elements are the stored entities of [type] linked to [source]).
 */
abstract class LinkDatabaseEntitiesBidirectional<S : DatabaseEntity, T : DatabaseEntity>(
    sourceEntity: DatabaseEntity, val name: String, val oppositeName: String, val type: KClass<out T>
) : DatabaseEntities<T> {
    @Suppress("UNCHECKED_CAST")
    val source: S = sourceEntity as S

    override val entityType: KClass<out T> get() = type
    override val iterable: Iterable<Entity> get() = XodusDatabase.linkedTo(source.entity, type.java, oppositeName)

    open fun wrapTarget(type: KClass<out T>, entity: Entity): T = XodusDatabase.wrap(type.java, entity)

    override fun wrapEntity(entity: Entity): T = wrapTarget(type, entity)

    override fun add(element: T): Boolean {
        val target = XodusDatabase.attached(element)
        if (contains(target)) return false
        XodusAccess.write(target.xdEntity, oppositeName, source.xdEntity)
        return true
    }

    override fun remove(element: T): Boolean {
        val target = XodusDatabase.attached(element)
        if (!contains(target)) return false
        XodusAccess.write(target.xdEntity, oppositeName, null)
        return true
    }
}

/** The to-one side of a bidirectional link whose other side is the collection [opposite] (package-level variant). */
fun <T : DatabaseEntity> bidir_from_many(opposite: kotlin.reflect.KProperty1<T, *>): Delegate<Any, T?> =
    jetbrains.youtrack.gaprest.db.helpers.bidir_from_many(opposite)

/** Wraps stored entities as REST entities and gives the delegates access to the store. */
object XodusDatabase {
    private val restClasses = java.util.concurrent.ConcurrentHashMap<String, MutableSet<Class<out DatabaseEntity>>>()
    @Volatile
    private var installed = false

    /** Installs the store access of the property delegates (done when the first DatabaseEntity is created). */
    fun install() {
        if (installed) return
        installed = true
        Delegate.detachedCheck = { it is DatabaseEntity && !it.isStored }
        ValueStores.store = object : ValueStore {
            val memory = ValueStores.store
            override fun read(entity: jetbrains.gap.resource.Entity, info: PropertyMetaData): Any? =
                if (entity is DatabaseEntity && entity.isStored) XodusAccess.readRest(entity, info) else memory.read(entity, info)

            override fun write(entity: jetbrains.gap.resource.Entity, info: PropertyMetaData, value: Any?) =
                if (entity is DatabaseEntity && entity.isStored) XodusAccess.writeRest(entity, info, value) else memory.write(entity, info, value)
        }
    }

    /** Registers [restClass] as a REST class of stored entities of [entityType] (used to wrap abstract classes). */
    fun register(entityType: String, restClass: Class<out DatabaseEntity>) {
        restClasses.getOrPut(entityType) { java.util.concurrent.CopyOnWriteArraySet() } += restClass
    }

    @JvmStatic
    fun <T : DatabaseEntity> wrap(cls: Class<T>, entity: Entity): T {
        val concrete = if (java.lang.reflect.Modifier.isAbstract(cls.modifiers)) {
            restClasses[entity.type]?.firstOrNull { cls.isAssignableFrom(it) && !java.lang.reflect.Modifier.isAbstract(it.modifiers) }
                ?: throw IllegalArgumentException("No REST class ${cls.simpleName} for ${entity.type}")
        } else cls
        @Suppress("UNCHECKED_CAST")
        return (newInstance(concrete) as T).also { it.storedEntity = entity }
    }

    @JvmStatic
    fun <T : DatabaseEntity> wrap(cls: KClass<T>, entity: Entity): T = wrap(cls.java, entity)

    fun newInstance(cls: Class<*>): Any =
        runCatching { cls.getDeclaredConstructor().also { it.isAccessible = true }.newInstance() }
            .getOrElse { cls.kotlin.createInstance() }

    /** The stored entity with the given REST id, or null. */
    fun findEntity(id: String): Entity? {
        val entityId = jetbrains.exodus.entitystore.EntityId.parse(id) ?: return null
        return runCatching { jetbrains.youtrack.core.persistent.persistentEntityStore.getEntity(entityId) }.getOrNull()
            ?.takeUnless { runCatching { it.toXd<XdEntity>().isRemoved }.getOrDefault(false) }
    }

    /** The entity's own class of [cls] (an entity read from a request is an instance of a generated subclass). */
    @Suppress("UNCHECKED_CAST")
    fun <T> plainClass(cls: Class<T>): Class<T> = if ("$$" in cls.name) cls.superclass as Class<T> else cls

    /** [value] itself when stored, else the stored entity with its id (an enum constant: its name) wrapped as the same class. */
    fun <T : DatabaseEntity> attached(value: T): T {
        if (value.isStored) return value
        val entity = (if (value is EnumXdEntity) findConstant(plainClass(value.javaClass), value.id) else findEntity(value.id))
            ?: throw javax.ws.rs.NotFoundException("${plainClass(value.javaClass).simpleName} ${value.id} not found")
        return wrap(plainClass(value.javaClass), entity)
    }

    /** The stored constant named [name] of the enum type of the REST class [cls], or null. */
    private fun findConstant(cls: Class<*>, name: String): Entity? =
        XodusAccess.xdTypeOf(cls)?.let { type -> XodusAccess.all(type).firstOrNull { it.getProperty("name") == name } }

    /** Stored entities of the REST class [cls] whose link [link] points to [target]. */
    fun linkedTo(target: Entity, cls: Class<out DatabaseEntity>, link: String): List<Entity> {
        val xdType = XodusAccess.xdTypeOf(cls) ?: return emptyList()
        return XodusAccess.all(xdType).filter { it.getLink(link) == target }
    }
}
