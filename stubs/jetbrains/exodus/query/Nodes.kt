// Stand-in for the persistence library (jetbrains.exodus.query): query tree nodes over the in-memory store.
// A node either tests one entity (`matches`) or reorders/limits a list (`apply`); sorts and decorators override `apply`.
package jetbrains.exodus.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.metadata.ModelMetaData
import kotlinx.dnq.store.MemStore

abstract class NodeBase {
    abstract fun matches(e: Entity): Boolean
    open fun apply(src: List<Entity>): List<Entity> = src.filter(::matches)

    fun instantiate(entityType: String, queryEngine: QueryEngine?, metaData: ModelMetaData?): EntityIterable =
        TreeKeepingEntityIterable { apply(MemStore.allOf(entityType)) }
}

/** A node with a constant answer (filter clauses evaluated in place). */
class ConstNode(private val value: Boolean) : NodeBase() {
    override fun matches(e: Entity) = value
}

private fun valueEquals(a: Any?, b: Any?) = a == b || (a is Number && b is Number && a.toDouble() == b.toDouble())

/** `null` means the property is not set; `false` also matches an unset Boolean. */
class PropertyEqual(val name: String, val value: Comparable<*>?) : NodeBase() {
    override fun matches(e: Entity) = e.getProperty(name).let { valueEquals(it, value) || (it == null && value == false) }
}

/** Values between [min] and [max] inclusive; a null bound leaves that side open. */
class PropertyRange(val name: String, val min: Comparable<*>?, val max: Comparable<*>?) : NodeBase() {
    @Suppress("UNCHECKED_CAST")
    override fun matches(e: Entity): Boolean {
        val v = e.getProperty(name) as Comparable<Any>? ?: return false
        return runCatching { (min == null || v >= min) && (max == null || v <= max) }.getOrDefault(false)
    }
}

class PropertyStartsWith(val name: String, val prefix: String) : NodeBase() {
    override fun matches(e: Entity) = (e.getProperty(name) as? String)?.startsWith(prefix) == true
}

/** The link contains [target]; a `null` target means no link at all. */
class LinkEqual(val name: String, val target: Entity?) : NodeBase() {
    override fun matches(e: Entity) = e.getLinks(name).let { if (target == null) it.isEmpty else target in it }
}

class LinkNotNull(val name: String) : NodeBase() {
    override fun matches(e: Entity) = !e.getLinks(name).isEmpty
}

/** Some target of link [name] satisfies [decorated]. */
class LinksEqualDecorator(val name: String, val decorated: NodeBase, val linkEntityType: String) : NodeBase() {
    override fun matches(e: Entity) = e.getLinks(name).any(decorated::matches)
}

class And(val left: NodeBase, val right: NodeBase) : NodeBase() {
    override fun matches(e: Entity) = left.matches(e) && right.matches(e)
    override fun apply(src: List<Entity>) = right.apply(left.apply(src))
}

class Or(val left: NodeBase, val right: NodeBase) : NodeBase() {
    override fun matches(e: Entity) = left.matches(e) || right.matches(e)
}

class UnaryNot(val child: NodeBase) : NodeBase() {
    override fun matches(e: Entity) = !child.matches(e)
}

/** Stable sort by a property (nulls first when ascending). */
open class SortByProperty(val child: NodeBase?, val propertyName: String, val ascending: Boolean) : NodeBase() {
    protected open fun key(e: Entity): Comparable<*>? = e.getProperty(propertyName)
    override fun matches(e: Entity) = child?.matches(e) ?: true
    override fun apply(src: List<Entity>): List<Entity> {
        val cmp = compareBy<Entity>(::key)
        return (child?.apply(src) ?: src).sortedWith(if (ascending) cmp else cmp.reversed())
    }
}

/** Sorts by a property of the entity that [linkName] points to. */
class SortByLinkProperty(child: NodeBase?, val linkEntityType: String, propertyName: String, val linkName: String, ascending: Boolean) :
    SortByProperty(child, propertyName, ascending) {
    override fun key(e: Entity) = e.getLink(linkName)?.getProperty(propertyName)
}

/** The entities of [iterable] that are also in the source, in the order of [iterable]. */
class IterableDecorator(val iterable: Iterable<Entity>) : NodeBase() {
    override fun matches(e: Entity) = e in iterable
    override fun apply(src: List<Entity>): List<Entity> = src.toSet().let { s -> iterable.filter { it in s }.distinct() }
}

open class TreeKeepingEntityIterable(items: () -> List<Entity>) : EntityIterableBase(items) {
    fun instantiate(): EntityIterable = this
}

/** Open for the host's query engine. */
open class QueryEngine
