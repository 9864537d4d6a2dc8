// Stand-in for the persistence library (kotlinx.dnq.util): change tracking, DB names, type lookup and metadata helpers.
package kotlinx.dnq.util

import jetbrains.exodus.entitystore.EntityStoreException
import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.store.MemStore
import kotlinx.dnq.store.OldView
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

private fun XdEntity.mem() = MemStore.stored(entity).mem

/** True if the property or link changed in the current transaction (also when called on an `old` view). */
fun <R : XdEntity> R.hasChanges(p: KProperty1<R, *>): Boolean = (entity as? OldView)?.let { old ->
    old.props()[p.name] != old.mem.props()[p.name] || old.linkSet(p.name) != old.mem.linkSet(p.name) // also after the commit
} ?: mem().changed(p.name)

fun KProperty1<*, *>.getDBName(): String = name
fun KProperty1<*, *>.getDBName(type: XdEntityType<*>): String = name
fun KProperty1<*, *>.getDBName(klass: KClass<*>): String = name

@Suppress("UNCHECKED_CAST")
val <T : XdEntity> KClass<T>.entityType: XdEntityType<T>
    get() = MemStore.entityTypeOf(java) as XdEntityType<T>? ?: throw EntityStoreException("No entity type for $this")

fun XdEntity.getEntityType(): XdEntityType<*> = MemStore.xdType(entity.type) ?: throw EntityStoreException("No entity type for ${entity.type}")

/** Targets added to (removed from) the link in the current transaction. */
fun XdEntity.getAddedLinks(linkName: String): Iterable<XdEntity> = mem().let { m ->
    m.linkSet(linkName).filter { it !in OldView(m).linkSet(linkName) }.map(MemStore::wrap)
}
fun XdEntity.getRemovedLinks(linkName: String): Iterable<XdEntity> = mem().let { m ->
    OldView(m).linkSet(linkName).filter { it !in m.linkSet(linkName) }.map(MemStore::wrap)
}
fun <R : XdEntity, T : XdEntity> R.getAddedLinks(p: KProperty1<R, XdQuery<T>>): XdQuery<T> =
    XdQuery { getAddedLinks(p.name).map { it.entity } }
fun <R : XdEntity, T : XdEntity> R.getRemovedLinks(p: KProperty1<R, XdQuery<T>>): XdQuery<T> =
    XdQuery { getRemovedLinks(p.name).map { it.entity } }

/** The link's value at the start of the transaction. */
@Suppress("UNCHECKED_CAST")
fun <R : XdEntity, T : XdEntity> R.getOldValue(p: KProperty1<R, T?>): T? = OldView(mem()).getLink(p.name)?.let(MemStore::wrap) as T?

/** Reads a property without throwing (a required link that is unset reads null). */
fun <R : XdEntity, T> R.getSafe(p: KProperty1<R, T>): T? = runCatching { p.get(this) }.getOrNull()

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> XdEntityType<T>.findById(id: String): T =
    (MemStore.findById(id) ?: throw EntityStoreException("No entity $id")).let(MemStore::wrap) as T

fun ModelMetaDataImpl.addLink(sourceType: String, targetType: String, type: AssociationType,
                              sourceName: String, sourceCardinality: AssociationEndCardinality, s1: Boolean, s2: Boolean, s3: Boolean, s4: Boolean,
                              targetName: String, targetCardinality: AssociationEndCardinality, t1: Boolean, t2: Boolean, t3: Boolean, t4: Boolean) =
    addAssociation(sourceType, targetType, type, sourceName, sourceCardinality, s1, s2, s3, s4, targetName, targetCardinality, t1, t2, t3, t4)
