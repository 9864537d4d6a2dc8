// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): fills the dictionaries; the host
// calls install() of every installer, in the order of ordinal, when it (re)builds the trees.
package jetbrains.youtrack.api.parser

interface IPrefixTreeInstaller {
    val ordinal: Int get() = 0

    fun install()
}

/** Adds a tree to the dictionaries before the installers run, in the order of ordinal. */
interface IPrefixTreeCreator {
    val ordinal: Int

    fun addPrefixTreeTo(trees: IPrefixTrees)
}
