// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): fills the dictionaries; the host
// calls install() of every installer, in the order of getOrdinal(), when it (re)builds the trees.
// A Java interface, so that an installer that is also an ITranslator implements one getOrdinal() for both.
package jetbrains.youtrack.api.parser;

public interface IPrefixTreeInstaller {
  default int getOrdinal() {
    return 0;
  }

  void install();
}
