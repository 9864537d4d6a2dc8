// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): a suggested completion of a query
// or command, with its description and an optional icon (a data URI of a user's avatar).
package jetbrains.youtrack.api.parser;

import jetbrains.youtrack.parser.base.SuggestItem;

public class Suggestion implements SuggestItem {
  private final String option;
  private String description;
  private String icon;
  private Object auxiliaryIcon;

  public Suggestion(String option, String description) {
    this.option = option;
    this.description = description;
  }

  public String getOption() {
    return option;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /** The URL of the suggestion's icon (e.g. a user's avatar). */
  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public Object getAuxiliaryIcon() {
    return auxiliaryIcon;
  }

  public void setAuxiliaryIcon(Object auxiliaryIcon) {
    this.auxiliaryIcon = auxiliaryIcon;
  }

  @Override
  public String toString() {
    return option;
  }
}
