/*
 * Parses a signed decimal integer one character at a time and offers IntegerFieldValue suggestions
 * for the number read so far. The outer iterable supplies the values, each carrying the localized
 * integer description, and the predicate check. Each prefixIterator call returns a fresh inner
 * iterator with its own parse state. move must receive the input in order, and once an unexpected
 * character appears the iterator stays finished and yields nothing more.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.charisma.customfields.Localization
import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.filterWith
import kotlin.sequences.Sequence
import kotlin.sequences.emptySequence

open class SignedIntegerPrefixIterable : IntegerPrefixIterable<IntegerFieldValue>() {

    override fun getValue(value: Int): IntegerFieldValue {
        return IntegerFieldValue(value, Localization.intDescription())
    }

    override fun prefixIterator(): PrefixIterator<IntegerFieldValue> {
        return SignedIntegerPrefixIterator()
    }

    inner class SignedIntegerPrefixIterator : PrefixIterator<IntegerFieldValue> {

        /**
         * Absolute value of the digits read so far; the sign is kept separately in negative.
         */
        private var number = 0
        private var negative = false
        /**
         * Sticky failure flag: once set, move returns false straight away and both value methods
         * return empty sequences.
         */
        private var finished = false
        /**
         * Cleared by the first digit or minus, so '-' is accepted only as the very first
         * character.
         */
        private var minusAllowed = true

        override fun move(step: CharIterable): Boolean {
            if (finished) {
                return false
            }
            for (c in step) {
                if (c in '0'..'9') {
                    // Feeding "-", "4", "2" builds number 42 with negative set, giving a value of
                    // -42.
                    number = number * 10 + (c - '0')
                    minusAllowed = false
                } else if (minusAllowed && c == '-') {
                    negative = true
                    minusAllowed = false
                } else {
                    // Any other character, including a second '-' or a '-' after a digit, ends
                    // parsing for good.
                    finished = true
                    return false
                }
            }
            return true
        }

        /**
         * A lone "-" leaves number at 0, so the value is 0.
         */
        private val value: Int get() = if (negative) -number else number

        override fun getValues(predicate: IPredicate?): Sequence<IntegerFieldValue?> {
            return when {
                // Values come only while parsing has not failed and the outer iterable accepts the
                // predicate; the outer values for the current number are then filtered by that
                // predicate.
                !finished && this@SignedIntegerPrefixIterable.matches(predicate) -> this@SignedIntegerPrefixIterable.getValues(value).filterWith(predicate)
                else -> emptySequence()
            }
        }

        override fun getDescendantValues(predicate: IPredicate?): Sequence<IntegerFieldValue?> {
            return when {
                !finished && this@SignedIntegerPrefixIterable.matches(predicate) ->
                    this@SignedIntegerPrefixIterable.getDescendantValues(value).filterWith(predicate)
                else -> emptySequence()
            }
        }
    }
}
