/*
 * Base prefix iterable for free text. Its iterator appends every character verbatim and, when
 * asked, turns the whole accumulated text into at most one value through the subclass's getValue.
 */
package jetbrains.charisma.customfields.simple.string

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator

import kotlin.sequences.Sequence

abstract class StringPrefixIterable<T> : PrefixIterable<T> {

    override fun prefixIterator(): PrefixIterator<T> {
        return StringPrefixIterator()
    }

    override val nodesCount: Int
        get() = 0

    protected abstract fun getValue(predicate: IPredicate?, s: String): T?

    private inner class StringPrefixIterator : PrefixIterator<T> {
        private val builder = StringBuilder()

        // Always returns true, so this iterator never stops input early.
        override fun move(step: CharIterable) = builder.append(step.toString()).let { true }

        override fun getValues(predicate: IPredicate?): Sequence<T> {
            // A null result from getValue gives an empty sequence.
            val value = getValue(predicate, builder.toString())
            return if (value != null) sequenceOf(value) else emptySequence()
        }

        override fun getDescendantValues(predicate: IPredicate?): Sequence<T> {
            return getValues(predicate)
        }
    }
}
