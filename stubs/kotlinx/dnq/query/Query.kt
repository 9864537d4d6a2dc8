// Stand-in for the persistence library (kotlinx.dnq.query): lazy typed queries over the in-memory store.
// A query is a function that lists the matching store entities; it runs again on every iteration.
package kotlinx.dnq.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.query.*
import kotlinx.dnq.LinkDelegate
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.store.MemStore
import kotlin.reflect.KProperty1

typealias XdSearchingNode = NodeBase

open class XdQuery<out T : XdEntity>(val items: () -> List<Entity>) {
    /** The same entities as a store iterable (also a TreeKeepingEntityIterable / EntityIterableBase). */
    val entityIterable: EntityIterable get() = TreeKeepingEntityIterable(items)
}

/** A to-many link of [owner]: adding and removing write through and keep the [opposite] end in step. */
class XdMutableQuery<T : XdEntity>(private val owner: XdEntity, private val name: String, private val opposite: String?,
                                   private val oppositeMany: Boolean) :
    XdQuery<T>({ MemStore.stored(owner.entity).linkSet(name).toList() }) {
    private fun x() = MemStore.stored(owner.entity).mem
    fun add(e: T) = LinkDelegate.link(x(), name, MemStore.stored(e.entity).mem, opposite, oppositeMany)
    fun remove(e: T) = LinkDelegate.unlink(x(), name, MemStore.stored(e.entity).mem, opposite)
    fun clear() = x().linkSet(name).toList().forEach { LinkDelegate.unlink(x(), name, it, opposite) }
}

/**
 * The receiver of filter clauses: `eq`, `ne` and `contains` here compare values read from the entity at hand
 * (a property reference on the left, which these members shadow, still builds a store condition).
 */
object FilteringContext {
    /**
     * Here a clause runs once for each entity, on that entity's real wrapper, and a plain value
     * comparison becomes a fixed true or false node; DNQ instead calls the clause once on a search
     * proxy to build one store query.
     */
    infix fun <T> T?.eq(value: T?): XdSearchingNode = if (this is KProperty1<*, *>) nodeEq(name, value) else ConstNode(this == value)
    infix fun <T> T?.ne(value: T?): XdSearchingNode = if (this is KProperty1<*, *>) UnaryNot(nodeEq(name, value)) else ConstNode(this != value)
    infix fun <T : XdEntity> XdQuery<T>.contains(e: T?): XdSearchingNode = ConstNode(e != null && e.entity in items())
    @JvmName("eq2") fun <T> eq(a: T?, b: T?): XdSearchingNode = ConstNode(a == b)
    @JvmName("ne2") fun <T> ne(a: T?, b: T?): XdSearchingNode = ConstNode(a != b)
}

@Suppress("UNCHECKED_CAST")
private fun <T> Entity.xd(): T = MemStore.wrap(this) as T
private fun <T : XdEntity> XdQuery<*>.map(f: (List<Entity>) -> List<Entity>) = XdQuery<T> { f(items()) }

fun <T : XdEntity> XdEntityType<T>.query(node: NodeBase): XdQuery<T> = all().query(node)
fun <T : XdEntity> XdQuery<T>.query(node: NodeBase): XdQuery<T> = map { node.apply(it) }
@JvmName("queryByType") fun <T : XdEntity> query(type: XdEntityType<T>, node: NodeBase): XdQuery<T> = type.query(node)

/** A clause that throws (e.g. it reads an unset required link) is a non-match. */
fun <T : XdEntity> XdQuery<T>.filter(clause: FilteringContext.(T) -> XdSearchingNode): XdQuery<T> =
    map { l -> l.filter { e -> runCatching { FilteringContext.clause(e.xd()).matches(e) }.getOrDefault(false) } }
fun <T : XdEntity> XdEntityType<T>.filter(clause: FilteringContext.(T) -> XdSearchingNode): XdQuery<T> = all().filter(clause)

/** Entity value: link contains it; null: neither property nor link set; otherwise: property equals. */
private fun nodeEq(name: String, value: Any?): NodeBase = when (value) {
    null -> And(PropertyEqual(name, null), LinkEqual(name, null))
    is XdEntity -> LinkEqual(name, value.entity)
    else -> PropertyEqual(name, value as Comparable<*>)
}

infix fun <R, T> KProperty1<R, T>.eq(value: T?): XdSearchingNode = nodeEq(name, value)
@JvmName("eqOf") fun <R, T> eq(p: KProperty1<R, T>, value: T?): XdSearchingNode = nodeEq(p.name, value)
infix fun <R, T> KProperty1<R, T>.ne(value: T?): XdSearchingNode = UnaryNot(nodeEq(name, value))
infix fun <R, T : Comparable<T>> KProperty1<R, T?>.gt(value: T): XdSearchingNode = object : NodeBase() {
    @Suppress("UNCHECKED_CAST")
    override fun matches(e: Entity) = (e.getProperty(name) as T?)?.let { it > value } == true
}
infix fun <R, T : XdEntity> KProperty1<R, XdQuery<T>>.contains(e: T?): XdSearchingNode = LinkEqual(name, e?.entity)
@JvmName("containsOf") fun <R, T : XdEntity> contains(p: KProperty1<R, XdQuery<T>>, e: T?): XdSearchingNode = LinkEqual(p.name, e?.entity)
fun ClosedRange<Int>.contains(p: KProperty1<*, *>): XdSearchingNode = PropertyRange(p.name, start, endInclusive)
infix fun <R, T : XdEntity> KProperty1<R, T?>.matches(node: NodeBase): XdSearchingNode = LinksEqualDecorator(name, node, "")
infix fun NodeBase.and(other: NodeBase): XdSearchingNode = And(this, other)
infix fun NodeBase.or(other: NodeBase): XdSearchingNode = Or(this, other)
@JvmName("orOf") fun or(a: NodeBase, b: NodeBase): XdSearchingNode = Or(a, b)

operator fun <T : XdEntity> XdQuery<T>.contains(e: T?): Boolean = e != null && e.entity in items()
infix fun <T : XdEntity> XdQuery<T>.exclude(other: XdQuery<T>): XdQuery<T> = map { l -> other.items().toSet().let { o -> l.filter { it !in o } } }
infix fun <T : XdEntity> XdQuery<T>.exclude(e: T?): XdQuery<T> = map { l -> l.filter { it != e?.entity } }
infix fun <T : XdEntity> XdQuery<T>.intersect(other: XdQuery<T>): XdQuery<T> = map { l -> other.items().toSet().let { o -> l.filter { it in o } } }
infix fun <T : XdEntity> XdQuery<T>.union(other: XdQuery<T>): XdQuery<T> = map { (it + other.items()).distinct() }
operator fun <T : XdEntity> XdQuery<T>.plus(other: XdQuery<T>): XdQuery<T> = map { it + other.items() }

/** Follows a single link (any KProperty: read through `get`), drops nulls, distinct. */
fun <S : XdEntity, T : XdEntity> XdQuery<S>.mapDistinct(p: KProperty1<S, T?>): XdQuery<T> =
    map { l -> l.mapNotNull { runCatching { p.get(it.xd())?.entity }.getOrNull() }.distinct() }
fun <T : XdEntity> XdQuery<*>.mapDistinct(dbLinkName: String, type: XdEntityType<T>): XdQuery<T> =
    map { l -> l.mapNotNull { it.getLink(dbLinkName) }.distinct() }
fun <S : XdEntity, T : XdEntity> XdQuery<S>.mapDistinct(p: KProperty1<S, T?>, type: XdEntityType<T>): XdQuery<T> = mapDistinct(p)
fun <S : XdEntity, T : XdEntity> XdQuery<S>.flatMapDistinct(p: KProperty1<S, XdQuery<T>>): XdQuery<T> =
    map { l -> l.flatMap { p.get(it.xd()).items() }.distinct() }
fun <T : XdEntity> XdQuery<*>.flatMapDistinct(dbLinkName: String, type: XdEntityType<T>): XdQuery<T> =
    map { l -> l.flatMap { it.getLinks(dbLinkName) }.distinct() }

/** Stable sort by the property's value (read through `get`); nulls first when ascending. */
fun <T : XdEntity> XdQuery<T>.sortedBy(p: KProperty1<T, Comparable<*>?>, asc: Boolean = true): XdQuery<T> = map { l ->
    val cmp = compareBy<Entity> { runCatching { p.get(it.xd()) }.getOrNull() }
    l.sortedWith(if (asc) cmp else cmp.reversed())
}
fun <T : XdEntity, S : XdEntity> XdQuery<T>.sortedBy(link: KProperty1<T, S?>, p: KProperty1<S, Comparable<*>?>, asc: Boolean = true): XdQuery<T> = map { l ->
    val cmp = compareBy<Entity> { runCatching { link.get(it.xd())?.let(p::get) }.getOrNull() }
    l.sortedWith(if (asc) cmp else cmp.reversed())
}

fun <S : XdEntity> XdQuery<*>.filterIsInstance(type: XdEntityType<S>): XdQuery<S> = map { l -> l.filter { MemStore.isA(it.type, type.entityType) } }
fun <T : XdEntity> Iterable<Entity>?.asQuery(type: XdEntityType<T>): XdQuery<T> = XdQuery { this?.toList() ?: emptyList() }
fun <T : XdEntity> XdEntityType<T>.emptyQuery(): XdQuery<T> = XdQuery { emptyList() }
@JvmName("emptyQueryOf") fun <T : XdEntity> emptyQuery(type: XdEntityType<T>): XdQuery<T> = type.emptyQuery()
fun <T : XdEntity> XdEntityType<T>.queryOf(vararg e: T?): XdQuery<T> = XdQuery { e.mapNotNull { it?.entity }.distinct() }
fun <T : XdEntity> all(type: XdEntityType<T>): XdQuery<T> = type.all()

fun <T : XdEntity> XdQuery<T>.firstOrNull(): T? = items().firstOrNull()?.xd()
fun <T : XdEntity> XdQuery<T>.firstOrNull(node: NodeBase): T? = query(node).firstOrNull()
fun <T : XdEntity> XdQuery<T>.first(): T = firstOrNull() ?: throw NoSuchElementException("Query is empty")
fun <T : XdEntity> XdQuery<T>.take(n: Int): XdQuery<T> = map { it.take(n) }
fun <T : XdEntity> XdQuery<T>.drop(n: Int): XdQuery<T> = map { it.drop(n) }
fun XdQuery<*>.size(): Int = items().size
fun XdQuery<*>.isEmpty(): Boolean = items().isEmpty()
fun XdQuery<*>.isNotEmpty(): Boolean = items().isNotEmpty()
val XdQuery<*>.isEmpty: Boolean @JvmName("isEmptyProperty") get() = isEmpty()
val XdQuery<*>.isNotEmpty: Boolean @JvmName("isNotEmptyProperty") get() = isNotEmpty()

fun <T : XdEntity> XdQuery<T>.toList(): List<T> = items().map { it.xd<T>() }
fun <T : XdEntity> XdQuery<T>.asIterable(): Iterable<T> = Iterable { toList().iterator() }
fun <T : XdEntity> XdQuery<T>.asSequence(): Sequence<T> = Sequence { toList().iterator() }
operator fun <T : XdEntity> XdQuery<T>.iterator(): Iterator<T> = toList().iterator()
fun <T : XdEntity> XdQuery<T>.toSet(): Set<T> = toList().toSet()
fun <T : XdEntity> XdQuery<T>.toMutableSet(): MutableSet<T> = toList().toMutableSet()
fun <T : XdEntity> XdQuery<T>.toHashSet(): HashSet<T> = toList().toHashSet()
fun <T : XdEntity> XdMutableQuery<T>.addAll(items: XdQuery<T>) = items.toList().forEach(::add)
fun <T : XdEntity> XdMutableQuery<T>.addAll(items: Iterable<T>) = items.toList().forEach(::add)
fun <T : XdEntity> XdMutableQuery<T>.removeAll(items: XdQuery<T>) = items.toList().forEach(::remove)
fun <T : XdEntity> XdMutableQuery<T>.removeAll(items: Iterable<T>) = items.toList().forEach(::remove)
