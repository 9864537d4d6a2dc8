// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): adds trees to the dictionaries
// (IPrefixTreeInstaller, which fills them, is in IPrefixTreeInstaller.java).
package jetbrains.youtrack.api.parser

/** Adds a tree to the dictionaries before the installers run, in the order of ordinal. */
interface IPrefixTreeCreator {
    val ordinal: Int

    fun addPrefixTreeTo(trees: IPrefixTrees)
}
