// Stand-in for the host's query parser API (jetbrains.youtrack.parser.api): the characters by which a prefix
// iterator moves; toString() gives them as a string.
package jetbrains.youtrack.parser.api

interface CharIterable : Iterable<Char>

class CharSequenceIterable(private val chars: CharSequence) : CharIterable {
    override fun iterator(): Iterator<Char> = chars.iterator()
    override fun toString() = chars.toString()
}
