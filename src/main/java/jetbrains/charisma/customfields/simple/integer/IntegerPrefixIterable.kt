/*
 * Parser prefix structure for non-negative decimal numbers, with no stored nodes. Its iterator
 * builds the number digit by digit as text is fed in, and subclasses map that number to a value
 * through getValue. getValues and getDescendantValues both yield that single value. A predicate is
 * only applied afterwards as a filter.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.filterWith
import kotlin.sequences.Sequence
import kotlin.sequences.emptySequence
import kotlin.sequences.sequenceOf

abstract class IntegerPrefixIterable<T> : PrefixIterable<T> {
    override val nodesCount = 0

    override fun prefixIterator(): PrefixIterator<T> = IntegerPrefixIterator()

    /**
     * Subclasses must override this, because getValues calls it.
     */
    open fun getValue(number: Int): T {
        throw UnsupportedOperationException("getValue() or getValues() should be overriden")
    }

    fun getValues(number: Int): Sequence<T> = sequenceOf(getValue(number))

    fun getDescendantValues(number: Int) = getValues(number)

    fun matches(predicate: IPredicate?) = true

    private inner class IntegerPrefixIterator : PrefixIterator<T> {
        private var number: Int = 0
        private var finished = false

        override fun move(step: CharIterable): Boolean {
            if (finished) {
                return false
            }
            for (c in step) {
                if (c < '0' || c > '9') {
                    finished = true
                    return false
                }
                // Each digit extends the number, so "4" then "2" gives 42. A non-digit ends the
                // iterator for good, after which moves return false and lookups return nothing.
                number = number * 10 + (c - '0')
            }
            return true
        }

        override fun getValues(predicate: IPredicate?): Sequence<T> = getWithPredicate(predicate) { this@IntegerPrefixIterable.getValues(number) }

        override fun getDescendantValues(predicate: IPredicate?): Sequence<T> = getWithPredicate(predicate) { this@IntegerPrefixIterable.getDescendantValues(number) }

        private fun getWithPredicate(predicate: IPredicate?, getter: () -> Sequence<T>): Sequence<T> {
            return if (finished || !this@IntegerPrefixIterable.matches(predicate)) {
                emptySequence<T>()
            } else getter().filterWith(predicate)
        }
    }
}
