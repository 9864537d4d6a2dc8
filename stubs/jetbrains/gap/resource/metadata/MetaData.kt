// Stand-in for the host's gap REST framework (jetbrains.gap.resource.metadata): the property delegates of REST
// entities and the per-class registry of REST properties they feed.
//
// Model: every delegate is a MetaData (name, dbName, kind, target type, resource factory, security filter) with a
// getter and a setter. A delegate registers itself in RestProperties when its property is bound (provideDelegate),
// keyed by the runtime class of the entity, so RestProperties.of(cls) lists the class's REST properties (name,
// KProperty, meta) and can read/write them generically. A value provided by a client on a detached entity is kept
// in Entity.providedValues and always wins when read.
package jetbrains.gap.resource.metadata

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecurityFilter
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.youtrack.gaprest.RestInternal
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.memberProperties

/** What a REST property is backed by. */
enum class PropertyKind { STORED, VALUE, LINK, MANY, COMPUTED, CUSTOM }

/** Description of one REST property. */
open class PropertyMetaData(
    var name: String = "",
    var dbName: String? = null,
    var kind: PropertyKind = PropertyKind.STORED,
    var targetType: Class<*>? = null
) {
    open var resourceFactory: ResourceFactory? = null
    var securityFilter: SecurityFilter? = null
    var readOnly: Boolean = false
    /** A computed value that a sent value updates in place (editableDelegate). */
    var editable: Boolean = false
    val storeName: String get() = dbName ?: name
}

/** Description of a link property, with the factory of its sub-resource. */
open class LinkMetaData(targetType: Class<*>?, resourceFactory: ResourceFactory?) :
    PropertyMetaData(kind = PropertyKind.LINK, targetType = targetType) {
    init {
        this.resourceFactory = resourceFactory
    }
}

/** A REST property delegate of an entity of type [R] with values of type [V]. */
abstract class MetaData<in R, V>(val info: PropertyMetaData) {
    val name: String get() = info.name
    val dbName: String get() = info.storeName

    /** Reads the property of [thisRef] (the provided value if the client sent one). */
    abstract fun get(thisRef: R): V

    /** Writes the property of [thisRef]. */
    abstract fun set(thisRef: R, value: V)

    /** Renames the property in the store. */
    open fun by(dbName: String): MetaData<R, V> = apply { info.dbName = dbName }

    /** Serves the property as a sub-resource made by [factory]. */
    open fun resource(factory: ResourceFactory?): MetaData<R, V> = apply { info.resourceFactory = factory }

    /** Shows only the values [filter] accepts (filter: (parent, value) -> Boolean). */
    @Suppress("UNCHECKED_CAST")
    open fun filter(filter: (Any?, Nothing) -> Boolean): MetaData<R, V> = apply { info.securityFilter = filter as SecurityFilter }

    protected fun bind(thisRef: Any?, property: KProperty<*>) {
        info.name = property.name
        if (property !is KMutableProperty<*>) info.readOnly = true
        if (thisRef != null) RestProperties.register(thisRef.javaClass, property, this)
    }
}

/** The delegate the factories return: a getter and a setter over the entity. */
open class Delegate<in R, V>(
    info: PropertyMetaData,
    private val getter: (R) -> V,
    private val setter: ((R, V) -> Unit)? = null
) : MetaData<R, V>(info) {
    override fun get(thisRef: R): V {
        val provided = (thisRef as? Entity)?.providedValues
        @Suppress("UNCHECKED_CAST")
        if (provided != null && info.name in provided) return provided[info.name] as V
        return getter(thisRef)
    }

    override fun set(thisRef: R, value: V) {
        val entity = thisRef as? Entity
        if (setter == null || entity != null && isDetached(entity)) {
            if (entity == null) throw UnsupportedOperationException("${info.name} is read-only")
            entity.providedValues[info.name] = value
        } else {
            entity?.providedValues?.remove(info.name)
            setter.invoke(thisRef, value)
        }
    }

    operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): Delegate<R, V> = apply { bind(thisRef, property) }
    operator fun getValue(thisRef: R, property: KProperty<*>): V = get(thisRef)
    operator fun setValue(thisRef: R, property: KProperty<*>, value: V) = set(thisRef, value)

    override fun by(dbName: String): Delegate<R, V> = apply { super.by(dbName) }
    override fun resource(factory: ResourceFactory?): Delegate<R, V> = apply { super.resource(factory) }
    override fun filter(filter: (Any?, Nothing) -> Boolean): Delegate<R, V> = apply { super.filter(filter) }

    companion object {
        /** Hook of the database layer: whether an entity has no stored counterpart (its values are kept in memory). */
        var detachedCheck: (Entity) -> Boolean = { false }

        fun isDetached(entity: Entity) = detachedCheck(entity)
    }
}

/** A delegate of a to-many property: reads as a live mutable collection, accepts any collection on write. */
open class ManyDelegate<E>(
    info: PropertyMetaData,
    getter: (Any) -> MutableCollection<E>,
    setter: (Any, Collection<E>) -> Unit
) : MetaData<Any, Collection<E>>(info) {
    private val inner = Delegate<Any, Collection<E>>(info, getter, setter)

    override fun get(thisRef: Any): Collection<E> = inner.get(thisRef)
    override fun set(thisRef: Any, value: Collection<E>) = inner.set(thisRef, value)

    operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): ManyDelegate<E> = apply { bind(thisRef, property) }
    operator fun getValue(thisRef: Any, property: KProperty<*>): MutableCollection<E> = get(thisRef).let {
        @Suppress("UNCHECKED_CAST")
        it as? MutableCollection<E> ?: it.toMutableList()
    }
    operator fun setValue(thisRef: Any, property: KProperty<*>, value: Collection<E>) = set(thisRef, value)

    override fun by(dbName: String): ManyDelegate<E> = apply { super.by(dbName) }
    override fun resource(factory: ResourceFactory?): ManyDelegate<E> = apply { super.resource(factory) }
    override fun filter(filter: (Any?, Nothing) -> Boolean): ManyDelegate<E> = apply { super.filter(filter) }
}

/** A hand-written property delegate; `delegate { ... }` and `nullableDelegate { ... }` accept one. */
abstract class PropertyDelegate<R, V>(val metaData: PropertyMetaData? = null) : ReadWriteProperty<R, V>

/** A read-only link delegate over values computed by [source] (a function of the entity, or a PropertyDelegate). */
open class OneWayDelegateImpl(val source: Any, val valueClass: KClass<*>, val meta: LinkMetaData) :
    PropertyDelegate<Any, Collection<Any?>>(meta) {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any, property: KProperty<*>): Collection<Any?> = when (source) {
        is ReadWriteProperty<*, *> -> (source as ReadWriteProperty<Any, Any?>).getValue(thisRef, property)
        is Function1<*, *> -> (source as (Any) -> Any?)(thisRef)
        else -> null
    }.let { it as? Collection<Any?> ?: (it as? Iterable<Any?>)?.toList() ?: emptyList() }

    @Suppress("UNCHECKED_CAST")
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Collection<Any?>) {
        (source as? ReadWriteProperty<Any, Any?>)?.setValue(thisRef, property, value)
            ?: throw UnsupportedOperationException("${property.name} is read-only")
    }
}

/** Base of REST entities that are not stored (jobs, types, usages): their delegates keep values in memory. */
abstract class DelegateProvider<T> : Entity()

// ---- delegate factories ----

private fun <V> stored(kind: PropertyKind = PropertyKind.STORED, default: () -> V): Delegate<Any, V> {
    lateinit var d: Delegate<Any, V>
    d = Delegate(PropertyMetaData(kind = kind), { default() }, { e, v -> (e as Entity).providedValues[d.name] = v })
    return d
}

/** Custom metadata whose resource factory, unless one is set, is the one of the PropertyDelegate [target] gives. */
private fun servedBy(target: () -> Any?): PropertyMetaData = object : PropertyMetaData(kind = PropertyKind.CUSTOM) {
    override var resourceFactory: ResourceFactory?
        get() = super.resourceFactory ?: (target() as? PropertyDelegate<*, *>)?.metaData?.let { if (it === this) super.resourceFactory else it.resourceFactory }
        set(value) { super.resourceFactory = value }
}

@Suppress("UNCHECKED_CAST")
private fun <V> custom(init: () -> Any?, nullable: Boolean): Delegate<Any, V> {
    lateinit var d: Delegate<Any, V>
    var target: Any? = null
    var made = false
    fun target(): Any? {
        if (!made) { target = init(); made = true }
        return target
    }
    val property = lazy { RestProperties.propertyOf(d) }
    d = Delegate(servedBy(::target), { e ->
        when (val t = target()) {
            is ReadWriteProperty<*, *> -> (t as ReadWriteProperty<Any, V>).getValue(e, property.value)
            else -> ((e as? Entity)?.providedValues?.get(d.name) ?: t) as V
        }
    }, { e, v ->
        when (val t = target()) {
            is ReadWriteProperty<*, *> -> (t as ReadWriteProperty<Any, V>).setValue(e, property.value, v)
            else -> (e as Entity).providedValues[d.name] = v
        }
    })
    if (nullable) d.info.readOnly = false
    return d
}

/** A value kept in memory (set by code or provided by the client). */
@Suppress("UNCHECKED_CAST")
fun <V> delegate(): Delegate<Any, V> = stored { null as V }

/** [init] gives either a PropertyDelegate that serves the property, or the property's initial value. */
fun <V> delegate(init: () -> Any?): Delegate<Any, V> = custom(init, false)

fun <V> delegate(thisRef: Any?, init: () -> Any?): Delegate<Any, V> = custom(init, false)

fun <V> nullableDelegate(): Delegate<Any, V?> = stored { null }

fun <V> nullableDelegate(init: () -> Any?): Delegate<Any, V?> = custom(init, true)

/** [factory] makes the PropertyDelegate serving the property from the property's metadata. */
fun <R, V> nullableDelegate(thisRef: R, factory: (PropertyMetaData) -> PropertyDelegate<in R, V>): Delegate<Any, V> {
    lateinit var target: Lazy<PropertyDelegate<in R, V>>
    val info = servedBy { target.value }
    target = lazy { factory(info) }
    lateinit var d: Delegate<Any, V>
    val property = lazy { RestProperties.propertyOf(d) }
    @Suppress("UNCHECKED_CAST")
    d = Delegate(info, { e -> (target.value as PropertyDelegate<Any, V>).getValue(e, property.value) },
        { e, v -> (target.value as PropertyDelegate<Any, V>).setValue(e, property.value, v) })
    return d
}

/** A value computed by [compute] (read-only). */
fun <V> readOnlyDelegate(compute: () -> V): Delegate<Any, V> =
    Delegate<Any, V>(PropertyMetaData(kind = PropertyKind.COMPUTED), { compute() }).apply { info.readOnly = true }

/** A computed value served as a sub-resource made by [factory]. */
fun <V> readOnlyDelegate(factory: SingleValueResourceFactory<V>, compute: () -> V): Delegate<Any, V> =
    readOnlyDelegate(compute).resource(factory)

fun <R, V> readOnlyDelegate(thisRef: R, property: Any?, compute: () -> V): Delegate<Any, V> = readOnlyDelegate(compute)

/** A computed value that is itself updated in place (e.g. a sub-entity). */
fun <V> editableDelegate(compute: () -> V): Delegate<Any, V> =
    Delegate<Any, V>(PropertyMetaData(kind = PropertyKind.COMPUTED), { compute() }).apply { info.editable = true }

// ---- value properties of stored entities; the database layer installs the store access ----

/** Store access of stored entities, installed by the database layer (jetbrains.youtrack.gaprest.db). */
interface ValueStore {
    fun read(entity: Entity, info: PropertyMetaData): Any?
    fun write(entity: Entity, info: PropertyMetaData, value: Any?)
}

object ValueStores {
    var store: ValueStore = object : ValueStore {
        override fun read(entity: Entity, info: PropertyMetaData): Any? = entity.providedValues[info.name]
        override fun write(entity: Entity, info: PropertyMetaData, value: Any?) {
            entity.providedValues[info.name] = value
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <V> valueDelegate(type: Class<*>, default: V): Delegate<Any, V> {
    val info = PropertyMetaData(kind = PropertyKind.VALUE, targetType = type)
    return Delegate(info, { e -> (ValueStores.store.read(e as Entity, info) ?: default) as V },
        { e, v -> ValueStores.store.write(e as Entity, info, v) })
}

fun string(): Delegate<Any, String?> = valueDelegate(String::class.java, null)
fun string_required(): Delegate<Any, String> = valueDelegate(String::class.java, "")
fun boolean(): Delegate<Any, Boolean> = valueDelegate(java.lang.Boolean::class.java, false)
fun integer(): Delegate<Any, Int> = valueDelegate(Integer::class.java, 0)

/** The parent of an aggregated child, the opposite of [childProperty] of the parent. */
fun <P> parent(childProperty: KProperty<*>): Delegate<Any, P?> {
    val owner = runCatching { (childProperty.parameters.first().type.classifier as KClass<*>).java }.getOrNull()
    val info = PropertyMetaData(kind = PropertyKind.LINK, targetType = owner)
    @Suppress("UNCHECKED_CAST")
    return Delegate(info, { e -> ValueStores.store.read(e as Entity, info) as P? },
        { e, v -> ValueStores.store.write(e as Entity, info, v) })
}

// ---- registry ----

/** One REST property of an entity class: its Kotlin property and, for delegated ones, its meta. */
class RestProperty(val owner: Class<*>, val property: KProperty<*>, val meta: MetaData<*, *>?) {
    val name: String get() = property.name
    val isInternal: Boolean get() = property.annotations.any { it is RestInternal }
    val isReadOnly: Boolean get() = property !is KMutableProperty<*> || meta?.info?.readOnly == true
    val resourceFactory: ResourceFactory? get() = meta?.info?.resourceFactory

    fun get(entity: Any): Any? = property.getter.call(entity)
    fun set(entity: Any, value: Any?) {
        (property as? KMutableProperty<*>)?.setter?.call(entity, value) ?: throw UnsupportedOperationException("$name is read-only")
    }

    /** Marks the property as provided by the client with [value] (for detached entities built from a request). */
    fun provide(entity: Entity, value: Any?) {
        entity.providedValues[name] = value
    }
}

/** Properties of the entity base classes that are not REST properties. */
val FRAMEWORK_PROPERTIES = setOf("providedValues", "xdEntity", "entity", "storedEntity", "xdClass", "isStored")

object RestProperties {
    private val delegated = ConcurrentHashMap<Class<*>, MutableMap<String, RestProperty>>()
    private val metaToProperty = java.util.Collections.synchronizedMap(java.util.WeakHashMap<MetaData<*, *>, KProperty<*>>())

    fun register(cls: Class<*>, property: KProperty<*>, meta: MetaData<*, *>) {
        metaToProperty[meta] = property
        delegated.getOrPut(cls) { java.util.Collections.synchronizedMap(LinkedHashMap()) }
            .putIfAbsent(property.name, RestProperty(cls, property, meta))
    }

    fun propertyOf(meta: MetaData<*, *>): KProperty<*> = metaToProperty[meta] ?: error("Property of ${meta.name} is not bound")

    /** The REST properties of [cls]: delegated ones (with meta) then the other public Kotlin properties. */
    fun of(cls: Class<*>): List<RestProperty> {
        if (!delegated.containsKey(cls)) runCatching { cls.kotlin.createInstance() }
        val result = LinkedHashMap(delegated[cls] ?: emptyMap())
        runCatching {
            cls.kotlin.memberProperties.forEach { p ->
                if (p.name !in result && p.visibility == kotlin.reflect.KVisibility.PUBLIC && p.getter.annotations.none { it is JsonIgnore } &&
                    p.annotations.none { it is JsonIgnore } && p.name !in FRAMEWORK_PROPERTIES) {
                    result[p.name] = RestProperty(cls, p, null)
                }
            }
        }
        return result.values.toList()
    }

    fun find(cls: Class<*>, name: String): RestProperty? = of(cls).firstOrNull { it.name == name }
}
