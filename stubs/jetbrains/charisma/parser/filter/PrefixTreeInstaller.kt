// Stand-in for the host's query-language dictionaries (jetbrains.charisma.parser.filter): writes values into
// the prefix trees under their keys. T is the type of the tree's values, V that of the values it installs.
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.prefixTrees
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.CharSequenceIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterableKey

open class PrefixTreeInstaller<T, V>(val treeKey: PrefixCollectionKey<in V, *>) {

    open fun <X> add(key: PrefixCollectionKey<in X, *>, name: String, value: X) {
        if (name.isNotBlank()) prefixTrees.collectionFor(key).add(name, value)
    }

    /** Removes the values under [name] that match [predicate] (all of them if it is null). */
    open fun remove(key: PrefixCollectionKey<*, *>, name: String?, predicate: IPredicate?) {
        if (name != null) prefixTrees.getCollection(key)?.remove(name, predicate)
    }

    companion object {
        /** [text] and each of its tails that starts a word, with its offset (plus [matchingStart]). */
        @JvmStatic
        fun splitWords(text: String?, matchingStart: Int): Iterable<Pair<String, Int>> {
            if (text.isNullOrBlank()) return emptyList()
            val starts = listOf(0) + (1 until text.length).filter { text[it - 1].isWhitespace() && !text[it].isWhitespace() }
            return starts.map { Pair(text.substring(it), matchingStart + it) }
        }
    }
}

/** The value of type [valueClass] stored under [keyword] in the tree of [key] whose field value is [value]. */
fun <T> findKeyWord(trees: IPrefixTrees, valueClass: Class<*>, keyword: String?, key: PrefixIterableKey<*>, value: T?): IFieldValue<*>? {
    if (keyword.isNullOrEmpty()) return null
    @Suppress("UNCHECKED_CAST")
    return trees.read(key as PrefixIterableKey<Any?>) { tree ->
        val iterator = tree.prefixIterator()
        if (iterator.move(CharSequenceIterable(keyword))) {
            iterator.getValues(null).firstOrNull { valueClass.isInstance(it) && (it as IFieldValue<*>).fieldValue == value } as IFieldValue<*>?
        } else null
    }
}
