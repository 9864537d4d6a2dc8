// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): the priority of a dictionary when
// a word is looked up in several (PRIMARY first, NONE: only when the field names the tree).
package jetbrains.youtrack.api.parser

enum class TreeKeyLocation { PRIMARY, MAJOR, NORMAL, MINOR, NONE }
