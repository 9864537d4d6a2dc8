// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): the dictionaries of the query
// language, one prefix tree per tree key, with the locations at which the tree is searched in queries and in
// commands and the order of its values.
package jetbrains.youtrack.api.parser

import jetbrains.youtrack.parser.api.PrefixCollection
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey

interface IPrefixTrees {
    /** True once the trees have been built (all installers ran). */
    val isInited: Boolean

    fun <T> putTree(key: PrefixIterableKey<T>, tree: PrefixCollection<in T>, searchLocation: TreeKeyLocation,
                    commandLocation: TreeKeyLocation, comparator: Comparator<in T>?)

    /** A tree computed from the typed text (numbers, strings): nothing is written to it. */
    fun <T> putReadOnlyTree(key: PrefixIterableKey<T>, tree: PrefixIterable<out T>, searchLocation: TreeKeyLocation,
                            commandLocation: TreeKeyLocation, comparator: Comparator<in T>?)

    fun <T, R> read(key: PrefixIterableKey<T>, reader: (PrefixIterable<T>) -> R): R

    /** The writable tree of [key], null for a key without a tree or with a read-only one. */
    fun <T> getCollection(key: PrefixIterableKey<T>): PrefixCollection<in T>?

    fun getTreeKeys(): Set<PrefixIterableKey<*>>

    fun getSearchLocation(key: PrefixIterableKey<*>): TreeKeyLocation?

    fun getCommandLocation(key: PrefixIterableKey<*>): TreeKeyLocation?
}
