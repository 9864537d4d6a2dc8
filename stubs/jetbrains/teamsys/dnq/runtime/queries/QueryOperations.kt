// Stand-in for the persistence library (jetbrains.teamsys.dnq.runtime.queries): Java-static queries over entity
// iterables. Results are lazy (TreeKeepingEntityIterable); a null source means all entities of the type.
package jetbrains.teamsys.dnq.runtime.queries

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.TreeKeepingEntityIterable
import kotlinx.dnq.store.MemStore

object QueryOperations {
    private fun of(f: () -> List<Entity>) = TreeKeepingEntityIterable(f)
    private fun Iterable<Entity>?.list() = this?.toList() ?: emptyList()

    @JvmStatic fun query(source: Iterable<Entity>?, entityType: String, node: NodeBase) =
        of { node.apply(source?.toList() ?: MemStore.allOf(entityType)) }
    @JvmStatic fun query(entityType: String, node: NodeBase) = query(null, entityType, node)
    @JvmStatic fun queryGetAll(entityType: String) = of { MemStore.allOf(entityType) }
    @JvmStatic fun isEmpty(it: Iterable<Entity>?) = it == null || !it.iterator().hasNext()
    @JvmStatic fun getSize(it: Iterable<Entity>?) = it.list().size
    /**
     * This stub always gives the exact size, found by listing every entity; the library's rough
     * count can instead be an estimate, or -1 when the count is not yet known.
     */
    @JvmStatic fun roughCount(it: Iterable<Entity>?) = getSize(it).toLong()
    @JvmStatic fun getFirst(it: Iterable<Entity>?): Entity? = it?.firstOrNull()
    @JvmStatic fun contains(it: Iterable<Entity>?, e: Entity?) = e != null && e in it.list()
    @JvmStatic fun exclude(a: Iterable<Entity>?, b: Iterable<Entity>?) = of { b.list().toSet().let { o -> a.list().filter { it !in o } } }
    @JvmStatic fun intersect(a: Iterable<Entity>?, b: Iterable<Entity>?) = of { b.list().toSet().let { o -> a.list().filter { it in o } } }
    @JvmStatic fun union(a: Iterable<Entity>?, b: Iterable<Entity>?) = of { (a.list() + b.list()).distinct() }
    @JvmStatic fun concat(a: Iterable<Entity>?, b: Iterable<Entity>?) = of { a.list() + b.list() }
    @JvmStatic fun take(it: Iterable<Entity>?, n: Int) = of { it.list().take(n) }
    @JvmStatic fun skip(it: Iterable<Entity>?, n: Int) = of { it.list().drop(n) }
    @JvmStatic fun singleton(e: Entity?) = of { listOfNotNull(e) }
    @JvmStatic fun empty(entityType: String) = of { emptyList() }
    @JvmStatic fun selectDistinct(it: Iterable<Entity>?, link: String) = of { it.list().mapNotNull { e -> e.getLink(link) }.distinct() }
    @JvmStatic fun selectManyDistinct(it: Iterable<Entity>?, link: String) = of { it.list().flatMap { e -> e.getLinks(link) }.distinct() }
}
