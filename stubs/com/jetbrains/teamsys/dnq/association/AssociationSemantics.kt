// Stand-in for the persistence library (com.jetbrains.teamsys.dnq.association): the Java-static legacy API for
// properties and links, by DB name, over the in-memory store. All reads are null-safe.
package com.jetbrains.teamsys.dnq.association

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.store.MemEntity
import kotlinx.dnq.store.MemStore
import kotlinx.dnq.store.OldView

private fun Entity.mem(): MemEntity = MemStore.stored(this).mem

object AssociationSemantics {
    @JvmStatic fun getToOne(e: Entity?, link: String): Entity? = e?.getLink(link)
    @JvmStatic fun getToMany(e: Entity?, link: String): Iterable<Entity> = e?.getLinks(link) ?: emptyList()
    @JvmStatic fun getToManySize(e: Entity?, link: String): Int = getToMany(e, link).count()
    @JvmStatic fun getAddedLinks(e: Entity, link: String): Iterable<Entity> = e.mem().let { m -> m.linkSet(link) - OldView(m).linkSet(link) }
    @JvmStatic fun getRemovedLinks(e: Entity, link: String): Iterable<Entity> = e.mem().let { m -> OldView(m).linkSet(link) - m.linkSet(link) }
    /** The link's value at the start of the transaction. */
    @JvmStatic fun getOldValue(e: Entity, link: String): Entity? = OldView(e.mem()).getLink(link)
}

object PrimitiveAssociationSemantics {
    private fun isBoolean(type: Class<*>?) = type == java.lang.Boolean::class.java || type == java.lang.Boolean.TYPE

    /** An unset Boolean reads `false` (Java callers unbox it directly); Java callers pass the default as Object. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic @JvmOverloads
    fun <T> get(e: Entity?, name: String, type: Class<T>?, default: Any? = null): T? =
        (e?.getProperty(name) as T?) ?: default as T? ?: (if (isBoolean(type)) false as T else null)

    /** Sets (null: deletes) the property and returns the value. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <T> set(e: Entity, name: String, value: Comparable<*>?, type: Class<T>?): T? = set(e, name, value) as T?
    @JvmStatic fun set(e: Entity, name: String, value: Comparable<*>?): Comparable<*>? = value.also { e.mem().set(name, it) }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> getOldValue(e: Entity, name: String, type: Class<T>?, default: T?): T? = (OldView(e.mem()).getProperty(name) as T?) ?: default
}

/** One end only. */
object DirectedAssociationSemantics {
    @JvmStatic fun setToOne(e: Entity, link: String, target: Entity?) {
        val m = e.mem()
        m.linkSet(link).toList().forEach { m.remove(link, it) }
        if (target != null) m.add(link, target.mem())
    }

    @JvmStatic fun createToMany(e: Entity, link: String, target: Entity) = e.mem().add(link, target.mem())
    @JvmStatic fun removeToMany(e: Entity, link: String, target: Entity) = e.mem().remove(link, target.mem())
    @JvmStatic fun clearToMany(e: Entity, link: String) = e.mem().let { m -> m.linkSet(link).toList().forEach { m.remove(link, it) } }
}

/** `many.manyToOneLink = one`, and `many` moves from the old one's to the new one's `oneToManyLink`; a null [one] detaches. */
private fun moveManyToOne(one: Entity?, oneToManyLink: String, manyToOneLink: String, many: Entity) {
    val m = many.mem()
    val old = m.linkSet(manyToOneLink).firstOrNull()
    if (old == one) return
    if (old != null) { m.remove(manyToOneLink, old); old.remove(oneToManyLink, m) }
    if (one != null) { m.add(manyToOneLink, one.mem()); one.mem().add(oneToManyLink, m) }
}

object UndirectedAssociationSemantics {
    @JvmStatic fun setManyToOne(one: Entity?, oneToManyLink: String, manyToOneLink: String, many: Entity) =
        moveManyToOne(one, oneToManyLink, manyToOneLink, many)
}

object AggregationAssociationSemantics {
    @JvmStatic fun setManyToOne(parent: Entity?, childrenLink: String, parentLink: String, child: Entity) =
        moveManyToOne(parent, childrenLink, parentLink, child)
}
