// Stand-in for the host's query parser API (jetbrains.youtrack.parser.api): something that can be searched by
// prefix, either through a cursor (prefixIterator) or by a whole prefix at once (iterable); each has a default
// in terms of the other, so an implementation gives one of them.
package jetbrains.youtrack.parser.api

interface PrefixIterable<T> {
    val nodesCount: Int get() = 0

    fun iterable(prefix: String): Iterable<T> {
        val iterator = prefixIterator()
        return if (iterator.move(CharSequenceIterable(prefix))) iterator.getDescendantValues(null).toList() else emptyList()
    }

    fun prefixIterator(): PrefixIterator<T> = object : PrefixIterator<T> {
        private val prefix = StringBuilder()
        override fun move(step: CharIterable): Boolean = prefix.append(step.toString()).let { true }
        override fun getValues(predicate: IPredicate?): Sequence<T> = iterable(prefix.toString()).asSequence().filterWith(predicate)
        override fun getDescendantValues(predicate: IPredicate?): Sequence<T> = getValues(predicate)
    }
}

/** A prefix tree one can write to: values are stored under string keys (case-insensitive). */
interface PrefixCollection<T> : PrefixIterable<T> {
    fun add(key: String, value: T)

    /** Removes the values under [key] that match [predicate] (all of them if it is null). */
    fun remove(key: String, predicate: IPredicate?): Boolean

    fun isEmpty(): Boolean
}
