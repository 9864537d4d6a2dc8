// Stand-in for the host's query parser API (jetbrains.youtrack.parser.api): a test on the values of a prefix tree.
package jetbrains.youtrack.parser.api

fun interface IPredicate {
    fun matches(v: Any?): Boolean
}

fun <T> Sequence<T>.filterWith(predicate: IPredicate?): Sequence<T> =
    if (predicate == null) this else filter { predicate.matches(it) }
