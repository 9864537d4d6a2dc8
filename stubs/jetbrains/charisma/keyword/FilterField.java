// Stand-in for the host's query-language fields (jetbrains.charisma.keyword): a field as offered to the REST
// clients that build filters (the search panel), wrapping the parser's field.
package jetbrains.charisma.keyword;

import jetbrains.youtrack.api.parser.IField;

public abstract class FilterField {
  private final IField baseField;

  protected FilterField(IField baseField) {
    this.baseField = baseField;
  }

  public IField getBaseField() {
    return baseField;
  }

  public String getPresentation() {
    return baseField != null ? baseField.getPresentation() : null;
  }

  public String getName() {
    return baseField != null ? baseField.getUniqueId() : null;
  }
}
