// Stand-in for the host's query parser (jetbrains.youtrack.parser.base): an item of a suggestion list.
package jetbrains.youtrack.parser.base;

public interface SuggestItem {
  String getOption();

  String getDescription();
}
