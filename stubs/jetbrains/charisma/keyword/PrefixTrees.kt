// Stand-in for the host's query-language dictionaries (jetbrains.charisma.keyword): the prefix trees, one per
// tree key, and the accessors of the trees and of their factories. rebuild() is what the host does at start and
// on a locale change: creators add their trees, then installers fill them in the order of their ordinal.
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.parser.api.CharIterableFactory
import jetbrains.youtrack.parser.api.PrefixCollection
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableFactory
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.PrefixTree
import java.util.concurrent.ConcurrentHashMap

class PrefixTrees : IPrefixTrees {
    private class Entry(val tree: PrefixIterable<*>, val searchLocation: TreeKeyLocation, val commandLocation: TreeKeyLocation,
                        val comparator: Comparator<*>?)

    private val entries = ConcurrentHashMap<PrefixIterableKey<*>, Entry>()

    @Volatile
    override var isInited: Boolean = false
        private set

    override fun <T> putTree(key: PrefixIterableKey<T>, tree: PrefixCollection<in T>, searchLocation: TreeKeyLocation,
                             commandLocation: TreeKeyLocation, comparator: Comparator<in T>?) {
        entries[key] = Entry(tree, searchLocation, commandLocation, comparator)
    }

    override fun <T> putReadOnlyTree(key: PrefixIterableKey<T>, tree: PrefixIterable<out T>, searchLocation: TreeKeyLocation,
                                     commandLocation: TreeKeyLocation, comparator: Comparator<in T>?) {
        entries[key] = Entry(tree, searchLocation, commandLocation, comparator)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T, R> read(key: PrefixIterableKey<T>, reader: (PrefixIterable<T>) -> R): R =
        reader((entries[key]?.tree ?: PrefixTree<T>()) as PrefixIterable<T>)

    @Suppress("UNCHECKED_CAST")
    override fun <T> getCollection(key: PrefixIterableKey<T>): PrefixCollection<in T>? = entries[key]?.tree as? PrefixCollection<in T>

    /** The writable tree of [key]; a key without a tree gets a plain one, searched only when a field names it. */
    @Suppress("UNCHECKED_CAST")
    fun collectionFor(key: PrefixIterableKey<*>): PrefixCollection<Any?> =
        (entries.getOrPut(key) { Entry(PrefixTree<Any?>(), TreeKeyLocation.NONE, TreeKeyLocation.NONE, null) }.tree as? PrefixCollection<Any?>)
            ?: throw IllegalStateException("The tree of $key is read-only")

    override fun getTreeKeys(): Set<PrefixIterableKey<*>> = entries.keys.toSet()

    override fun getSearchLocation(key: PrefixIterableKey<*>) = entries[key]?.searchLocation

    override fun getCommandLocation(key: PrefixIterableKey<*>) = entries[key]?.commandLocation

    fun getComparator(key: PrefixIterableKey<*>): Comparator<*>? = entries[key]?.comparator

    @Synchronized
    fun rebuild(creators: Collection<IPrefixTreeCreator>, installers: Collection<IPrefixTreeInstaller>) {
        isInited = false
        entries.clear()
        creators.sortedBy { it.ordinal }.forEach { it.addPrefixTreeTo(this) }
        installers.sortedBy { it.ordinal }.forEach { it.install() }
        isInited = true
    }
}

val prefixTrees = PrefixTrees()

val prefixIterableFactory = PrefixIterableFactory()

val charIterableFactory = CharIterableFactory()
