// Stand-in for the host's helpers of REST entities (jetbrains.charisma.main): the xdEntity delegate, the store
// provider of resources, security filters and small collection helpers.
package jetbrains.charisma.main

import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.valueDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.StoreProvider
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.full.companionObjectInstance

/** `xdEntity` of a REST entity: the stored entity wrapped as [xdClass]; binding it records the Xd class. */
class EntityDelegate<T : XdEntity>(val xdClass: KClass<T>) {
    operator fun provideDelegate(thisRef: DatabaseEntity, property: KProperty<*>): EntityDelegate<T> {
        thisRef.xdClass = xdClass
        (xdClass.companionObjectInstance as? XdEntityType<*>)?.let { XodusDatabase.register(it.entityType, thisRef.javaClass) }
        return this
    }

    operator fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): T = thisRef.entity.toXd()
}

inline fun <reified T : XdEntity> entityDelegate(): EntityDelegate<T> = EntityDelegate(T::class)

inline fun <R, reified T : XdEntity> entityDelegate(thisRef: R? = null): EntityDelegate<T> = EntityDelegate(T::class)

/** The store of the gap resources. */
val gapStoreProvider: StoreProvider = object : StoreProvider {}

/** Lets every value through. */
fun <T> noopSecurityFilter(): (Any?, T) -> Boolean = { _, _ -> true }

/** The stored counterpart of this entity if it exists and is accessible, else null. */
fun <T : DatabaseEntity> T.findSecuredOrNull(): T? =
    runCatching { XodusDatabase.attached(this) }.getOrNull()?.takeIf { it !is Secured || it.canAccess() }

/** A nullable long value property of a stored entity. */
fun long_nullable(): Delegate<Any, Long?> = valueDelegate(java.lang.Long::class.java, null)

/** Null, an empty iterable/array/map or an empty string. */
fun isEmpty(value: Any?): Boolean = when (value) {
    null -> true
    is Collection<*> -> value.isEmpty()
    is Iterable<*> -> !value.iterator().hasNext()
    is Array<*> -> value.isEmpty()
    is Map<*, *> -> value.isEmpty()
    is CharSequence -> value.isEmpty()
    else -> false
}

fun Iterable<*>?.isEmpty(): Boolean = isEmpty(this)

fun Iterable<*>?.isNotEmpty(): Boolean = !isEmpty(this)

fun Iterable<*>?.getSize(): Int = when (this) {
    null -> 0
    is Collection<*> -> size
    else -> count()
}

val Iterable<*>?.size: Int
    @JvmName("sizeOf") get() = getSize()

fun <T, R, C : MutableCollection<in R>> Iterable<T>.toCollection(destination: C, transform: (T) -> R): C {
    forEach { destination.add(transform(it)) }
    return destination
}
