// Stand-in for the host's gap REST database layer (jetbrains.youtrack.gaprest.db.helpers): link property delegates
// of stored REST entities (directed, bidirectional, parent/child) and small accessors.
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.ManyDelegate
import jetbrains.gap.resource.metadata.PropertyKind
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.RestProperties
import jetbrains.youtrack.gaprest.db.DatabaseEntities
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntitiesBidirectional
import jetbrains.youtrack.gaprest.db.XodusAccess
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

private fun stored(e: Any) = e as DatabaseEntity

/** The class of the receiver of [property] (the entity class declaring it). */
internal fun receiverClass(property: KProperty1<*, *>): Class<*>? =
    runCatching { (property.parameters.first().type.classifier as KClass<*>).java }.getOrNull()

/** A to-one link to entities of [target], stored under the property's db name. */
fun <T> link(target: Class<*>?): Delegate<Any, T?> {
    val info = PropertyMetaData(kind = PropertyKind.LINK, targetType = target)
    @Suppress("UNCHECKED_CAST")
    return Delegate(info, { e -> XodusAccess.readRest(stored(e), info) as T? }, { e, v -> XodusAccess.writeRest(stored(e), info, v) })
}

/** A directed to-one link to entities of [type]. */
fun <T : DatabaseEntity> directed(type: KClass<T>): Delegate<Any, T?> = link(type.java)

/** A directed to-many link to entities of [type]. */
fun <T : DatabaseEntity> directed_many(type: KClass<T>): ManyDelegate<T> {
    val info = PropertyMetaData(kind = PropertyKind.MANY, targetType = type.java)
    return ManyDelegate(info, { e -> LinkCollection(stored(e), info.storeName, type) }, { e, v ->
        XodusAccess.setMany(stored(e).xdEntity, info.storeName, v.toList())
    })
}

fun <T : DatabaseEntity> directed_many(thisRef: Any?, type: KClass<T>): ManyDelegate<T> = directed_many(type)

/** The to-one side of a bidirectional link; [opposite] is the to-many property on the other side. */
fun <T> bidir_from_many(opposite: KProperty1<T, *>): Delegate<Any, T?> = link(receiverClass(opposite))

/** The to-many side of a bidirectional link: the entities of [type] whose [opposite] points to this entity. */
fun <T : DatabaseEntity> bidir_many(type: KClass<T>, opposite: KProperty1<T, *>): Delegate<Any, Collection<T>> =
    bidir_collection(type, oppositeDbName(type.java, opposite.name)) { source, name, oppositeName, t ->
        object : LinkDatabaseEntitiesBidirectional<DatabaseEntity, T>(source, name, oppositeName, t) {}
    }

/** Like [bidir_many]; [factory] makes the collection (source, property name, opposite name, element type). */
fun <T : DatabaseEntity> bidir_collection(
    type: KClass<T>, oppositeName: String, factory: (DatabaseEntity, String, String, KClass<T>) -> DatabaseEntities<T>
): Delegate<Any, Collection<T>> {
    val info = PropertyMetaData(kind = PropertyKind.MANY, targetType = type.java)
    return Delegate(info, { e -> factory(stored(e), info.name, oppositeName, type) }, { e, v ->
        val collection = factory(stored(e), info.name, oppositeName, type)
        collection.retainAll(v)
        collection.addAll(v.filter { it !in collection })
    })
}

private fun oppositeDbName(cls: Class<*>, name: String): String =
    runCatching { RestProperties.find(cls, name)?.meta?.dbName }.getOrNull() ?: name

/** The aggregated child of this entity (the Xd child link of the same name). */
fun <C> child(property: KProperty1<*, C?>): Delegate<Any, C?> {
    val info = PropertyMetaData(kind = PropertyKind.LINK)
    return Delegate(info, { e ->
        @Suppress("UNCHECKED_CAST")
        XodusAccess.toRest(XodusAccess.read(stored(e).xdEntity, info.storeName), returnClass(property)) as C?
    }, { e, v -> XodusAccess.writeRest(stored(e), info, v) })
}

/** The parent of this entity, which holds it in its to-many [childrenProperty]. */
fun <P> parent_many(childrenProperty: KProperty1<P, *>): Delegate<Any, P?> = link(receiverClass(childrenProperty))

internal fun returnClass(property: KProperty1<*, *>): Class<*>? =
    runCatching { (property.returnType.classifier as KClass<*>).java }.getOrNull()

/** The stored entity wrapped as [cls], or null. */
fun <T : DatabaseEntity> Entity?.kt(cls: Class<T>): T? = this?.let { XodusDatabase.wrap(cls, it) }

/** The query engine of the store. */
val DatabaseEntity.queryEngine: QueryEngine
    get() = jetbrains.youtrack.gaprest.transientEntityStore.queryEngine

/** A live to-many link: reads the Xd entity's link, writes through add/remove. */
open class LinkCollection<T : DatabaseEntity>(val source: DatabaseEntity, val name: String, override val entityType: KClass<T>) : DatabaseEntities<T> {
    override val iterable: Iterable<Entity> get() = XodusAccess.many(source.xdEntity, name)

    override fun add(element: T): Boolean {
        if (contains(element)) return false
        XodusAccess.add(source.xdEntity, name, XodusDatabase.attached(element).xdEntity)
        return true
    }

    override fun remove(element: T): Boolean {
        if (!contains(element)) return false
        XodusAccess.remove(source.xdEntity, name, XodusDatabase.attached(element).xdEntity)
        return true
    }

    override fun contains(element: T): Boolean {
        val e = runCatching { XodusDatabase.attached(element).entity }.getOrNull() ?: return false
        return iterable.any { it == e }
    }
}
