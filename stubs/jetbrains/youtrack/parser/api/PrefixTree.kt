// Stand-in for the host's query parser API (jetbrains.youtrack.parser.api): the plain prefix tree, a sorted map
// from lower-cased keys to the values stored under them, and the wildcard collection over it.
package jetbrains.youtrack.parser.api

import java.util.TreeMap

open class PrefixTree<T> : PrefixCollection<T> {
    private val entries = TreeMap<String, MutableList<T>>()

    @Synchronized
    override fun add(key: String, value: T) {
        val values = entries.getOrPut(key.lowercase()) { ArrayList() }
        if (values.none { it === value }) values += value
    }

    @Synchronized
    override fun remove(key: String, predicate: IPredicate?): Boolean {
        val values = entries[key.lowercase()] ?: return false
        val removed = values.removeAll { predicate == null || predicate.matches(it) }
        if (values.isEmpty()) entries.remove(key.lowercase())
        return removed
    }

    @Synchronized
    override fun isEmpty() = entries.isEmpty()

    override val nodesCount: Int @Synchronized get() = entries.size

    /** Values stored exactly under [key]. */
    @Synchronized
    fun valuesAt(key: String): List<T> = entries[key.lowercase()]?.toList() ?: emptyList()

    /** Values stored under every key that starts with [prefix], in key order. */
    @Synchronized
    fun valuesFrom(prefix: String): List<T> {
        val p = prefix.lowercase()
        return entries.tailMap(p, true).entries.takeWhile { it.key.startsWith(p) }.flatMap { it.value }
    }

    @Synchronized
    fun hasKeyStartingWith(prefix: String): Boolean = entries.ceilingKey(prefix.lowercase())?.startsWith(prefix.lowercase()) == true

    override fun iterable(prefix: String): Iterable<T> = valuesFrom(prefix)

    override fun prefixIterator(): PrefixIterator<T> = object : PrefixIterator<T> {
        private val prefix = StringBuilder()
        override fun move(step: CharIterable): Boolean = hasKeyStartingWith(prefix.toString() + step.toString()).also {
            if (it) prefix.append(step.toString())
        }
        override fun getValues(predicate: IPredicate?): Sequence<T> = valuesAt(prefix.toString()).asSequence().filterWith(predicate)
        override fun getDescendantValues(predicate: IPredicate?): Sequence<T> = valuesFrom(prefix.toString()).asSequence().filterWith(predicate)
    }
}

/** A collection over a tree whose keys are also found by any of their words: "pro" finds "In Progress". */
class WildcardPrefixCollection<T>(private val tree: PrefixCollection<T>) : PrefixCollection<T> by tree {
    override fun add(key: String, value: T) {
        tree.add(key, value)
        wordStarts(key).forEach { tree.add(key.substring(it), value) }
    }

    override fun remove(key: String, predicate: IPredicate?): Boolean {
        var removed = tree.remove(key, predicate)
        wordStarts(key).forEach { removed = tree.remove(key.substring(it), predicate) || removed }
        return removed
    }

    private fun wordStarts(key: String) = (1 until key.length).filter { key[it - 1].isWhitespace() && !key[it].isWhitespace() }
}

/** Creates the trees (the host's prefixIterableFactory). */
open class PrefixIterableFactory {
    open fun <T> createPrefixTree(): PrefixCollection<T> = PrefixTree()

    open fun <T> createWildcardPrefixCollection(tree: PrefixCollection<T>): PrefixCollection<T> = WildcardPrefixCollection(tree)
}

/** Creates the character sequences prefix iterators move by (the host's charIterableFactory). */
open class CharIterableFactory {
    open fun createCharSequenceIterable(chars: CharSequence): CharIterable = CharSequenceIterable(chars)
}
