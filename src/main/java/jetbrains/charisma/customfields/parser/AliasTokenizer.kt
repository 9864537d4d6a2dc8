/*
 * Checks and splits a comma-separated alias string into trimmed tokens, and caches the list until
 * value is reassigned. Iteration yields the tokens only when the whole string is valid.
 * toFieldAliases turns them into FieldAlias entries with consecutive ordinals.
 */
package jetbrains.charisma.customfields.parser

import java.util.StringTokenizer
import java.util.regex.Pattern
import jetbrains.youtrack.api.parser.FieldAlias

class AliasTokenizer(input: String? = null): Iterable<String> {
    companion object {
        private const val delimiter = ","

        // Tokens containing any punctuation character are not valid aliases
        private val punctuation = Pattern.compile("(?:.*\\p{Punct})+.*")!!
    }

    /**
     * Holds the list from a successful check; null means not yet checked or invalid, so an invalid
     * string is checked again on every call.
     */
    private var tokens: List<String>? = null

    var value: String? = input
        set(value) {
            // Drops the cached tokens so the new value is checked again.
            tokens = null
            field = value
        }

    fun isValid(): Boolean {
        if (tokens == null) {
            val value = value
            if (value.isNullOrEmpty()) {
                return true
            }

            // StringTokenizer skips empty tokens, so a leading comma must be rejected here.
            if (value.startsWith(delimiter)) {
                return false
            }

            val tokens = mutableListOf<String>()
            val tokenizer = StringTokenizer(value, delimiter, false)
            var tk: String? = null
            while (tokenizer.hasMoreTokens()) {
                tk = tokenizer.nextToken().trim()
                // "a, ,b" fails here because the middle token trims to empty, while "a,,b" passes
                // because the tokenizer never yields the empty token.
                if (tk.isEmpty() || punctuation.matcher(tk).matches()) {
                    return false
                }
                tokens.add(tk)
            }
            if (tk == null) {
                return false
            }
            this.tokens = tokens
        }

        return true
    }

    override fun iterator(): Iterator<String> {
        return (if (isValid()) (tokens ?: emptyList<String>()) else emptyList()).iterator()
    }

    fun toFieldAliases(beginOrdinal: Int): Iterable<FieldAlias> {
        var ordinal = beginOrdinal
        return mutableListOf<FieldAlias>().apply {
            for (alias in this@AliasTokenizer) {
                // With beginOrdinal 5 and "a, b", the aliases get ordinals 5 and 6.
                add(FieldAlias(ordinal++, alias, false, true, false, false, true))
            }
        }
    }
}
