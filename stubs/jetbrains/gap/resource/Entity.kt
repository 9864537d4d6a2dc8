// Stand-in for the host's gap REST framework (jetbrains.gap.resource): the REST entity base, security,
// partial-update helpers (provides/apply/applyCollection) and the security filters.
package jetbrains.gap.resource

import javax.ws.rs.ForbiddenException
import javax.ws.rs.core.UriInfo
import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.metadata.RestProperties
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty

/**
 * A REST entity. Values of a *detached* entity (one built by a client request or by code, not read from the
 * store) live in [values]; a property name present there is a property the client provided (partial update).
 */
abstract class Entity {
    /** Values set on this instance while detached, by property name; the keys are the provided properties. */
    @get:JsonIgnore
    val providedValues: MutableMap<String, Any?> = LinkedHashMap()

    open val id: String
        get() = providedValues["id"] as? String ?: ""

    /** Whether the client sent [property] (always true for an entity read from the store). */
    open fun provides(property: KProperty<*>): Boolean = property.name in providedValues

    /** Applies the provided properties of [that] to this entity; REST classes override it. Here: the value of an
     *  editable property (e.g. a bundle's `elementsOrder`) is updated from the sent one. */
    open fun updateFrom(that: Entity) {
        that.providedValues.forEach { (name, sent) ->
            val property = RestProperties.find(javaClass, name)?.takeIf { it.meta?.info?.editable == true }
            if (property != null && sent is Entity) (property.get(this) as? Entity)?.updateFrom(sent)
        }
    }
}

/** An entity with access rules. */
interface Secured {
    fun canAccess(): Boolean = true
    fun canUpdate(): Boolean = canAccess()
    fun canDelete(): Boolean = canUpdate()
    fun assertAccess() = check(canAccess())
    fun assertUpdateAccess() = check(canUpdate())
    fun assertUpdateAccess(property: KProperty<*>) = assertUpdateAccess()
    fun assertDeleteAccess() = check(canDelete())

    private fun check(allowed: Boolean) {
        if (!allowed) throw ForbiddenException()
    }
}

/** A REST resource serving entities of type [T] (marker). */
interface Resource<T>

/** Security filter: (parent, value) -> may the value be shown. */
typealias SecurityFilter = (Any?, Any?) -> Boolean

fun isAccessible(value: Any?): Boolean = value !is Secured || value.canAccess()

/** Shows only accessible values. */
val defaultSecurityFilter: SecurityFilter = { _, value -> isAccessible(value) }

/** Shows only accessible children. */
fun childSecurityFilter(): SecurityFilter = { _, value -> isAccessible(value) }

/** Copies [property] from [that] when the client provided it. */
fun <E : Entity, V> E.apply(that: Entity, property: KMutableProperty1<E, V>) {
    @Suppress("UNCHECKED_CAST")
    if (that.provides(property)) property.set(this, property.get(that as E))
}

/** Sets [property] to [mapper] of [that] when the client provided it. */
fun <E : Entity, V> E.apply(that: Entity, property: KMutableProperty1<E, V>, mapper: (E) -> V) {
    @Suppress("UNCHECKED_CAST")
    if (that.provides(property)) property.set(this, mapper(that as E))
}

/** Replaces the collection [property] with the one of [that] (or [mapper] of it) when the client provided it. */
@JvmName("applyCollectionTo")
fun <E : Entity, V : Collection<*>?> E.applyCollection(that: Entity, property: KMutableProperty1<E, V>, mapper: ((E) -> Collection<*>?)? = null) =
    applyCollection(this, that, property, mapper)

fun <E : Entity, V : Collection<*>?> applyCollection(target: E, that: Entity, property: KMutableProperty1<E, V>, mapper: ((E) -> Collection<*>?)? = null) {
    if (!that.provides(property)) return
    @Suppress("UNCHECKED_CAST")
    val source = that as E
    @Suppress("UNCHECKED_CAST")
    property.set(target, (if (mapper != null) mapper(source) else property.get(source)) as V)
}

/** A query parameter of the request. */
operator fun UriInfo.get(name: String): String? = queryParameters.getFirst(name)
