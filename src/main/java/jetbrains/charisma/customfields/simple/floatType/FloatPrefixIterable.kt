/*
 * Recognizes a typed prefix of a decimal number one character at a time and, while the prefix is
 * still valid, yields one value built from the collected text by the subclass's getValue.
 * prefixIterator hands out a fresh iterator whose move runs the characters through a small state
 * machine. The iterator's getValues calls back into the outer getValues with its buffer. Once any
 * character is rejected, the iterator stays in FINISH and yields nothing.
 */
package jetbrains.charisma.customfields.simple.floatType

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.filterWith

abstract class FloatPrefixIterable<T> : PrefixIterable<T> {
    /**
     * Always reports zero nodes, because values come from parsing the text rather than from stored
     * entries.
     */
    override val nodesCount: Int
        get() = 0

    /**
     * Each call returns a new iterator with an empty buffer and start state, so separate walks
     * share nothing.
     */
    override fun prefixIterator(): PrefixIterator<T> = FloatPrefixIterator()

    abstract fun getValue(number: StringBuilder): T

    /**
     * Wraps the single value in a sequence so the iterator can filter it with a predicate.
     */
    fun getValues(number: StringBuilder): Sequence<T> = sequenceOf(getValue(number))

    // Accepts an optional leading minus, digits and at most one decimal separator
    private inner class FloatPrefixIterator : PrefixIterator<T> {

        // Holds every character accepted so far, including the minus and separator.
        private val number = StringBuilder()
        // Holds one of the state constants from the companion object; it starts by expecting a
        // digit, a minus or a separator.
        private var state = DIGIT_OR_MINUS

        override fun move(step: CharIterable): Boolean {
            // After a rejection, later steps are refused without looking at their characters.
            if (state == FINISH) {
                return false
            }
            for (c in step) {
                when (state) {
                    // A leading separator is allowed, so ".5" passes through DIGIT_AFTER_DOT.
                    DIGIT_OR_MINUS -> if (c == '-') {
                        number.append(c)
                        state = DIGIT_AFTER_MINUS
                    } else if (c in '0'..'9') {
                        number.append(c)
                        state = DIGIT_OR_DOT
                    } else if (DECIMAL_SEPARATOR == c) {
                        number.append(c)
                        state = DIGIT_AFTER_DOT
                    } else {
                        state = FINISH
                        return false
                    }
                    // Only a digit may follow the minus, so "-." or "--" ends the walk.
                    DIGIT_AFTER_MINUS ->
                        if (c in '0'..'9') {
                            number.append(c)
                            state = DIGIT_OR_DOT
                        } else {
                            state = FINISH
                            return false
                        }
                    // Digits repeat freely; the first separator moves on to the fraction state.
                    DIGIT_OR_DOT -> if (c in '0'..'9') {
                        number.append(c)
                    } else if (DECIMAL_SEPARATOR == c) {
                        number.append(c)
                        state = DIGIT_AFTER_DOT
                    } else {
                        state = FINISH
                        return false
                    }
                    // Only digits follow the separator, so in "1.2.3" the second dot sets FINISH.
                    DIGIT_AFTER_DOT -> if (c in '0'..'9') {
                        number.append(c)
                    } else {
                        state = FINISH
                        return false
                    }
                }
            }
            // Also true for an empty step, and a partial prefix such as "-" or "1." is kept and
            // later handed to getValue as is.
            return true
        }

        // Nothing is offered after a rejected character; otherwise the current buffer is turned
        // into a value and filtered.
        override fun getValues(predicate: IPredicate?): Sequence<T> = if (state != FINISH) this@FloatPrefixIterable.getValues(number).filterWith(predicate) else emptySequence()

        // A number prefix has no stored descendants, so only the exact text yields a value.
        override fun getDescendantValues(predicate: IPredicate?): Sequence<T> = emptySequence()
    }

    companion object {
        const val DECIMAL_SEPARATOR = '.'
        /**
         * States of the recognizer; FINISH is terminal.
         */
        const val DIGIT_OR_MINUS = 0
        const val DIGIT_AFTER_MINUS = 1
        const val DIGIT_OR_DOT = 2
        const val DIGIT_AFTER_DOT = 3
        const val FINISH = 4
    }
}
