// Stand-in for the host's query-language values (jetbrains.charisma.parser.filter): the base of the values
// stored in the dictionaries: the field value proper, the text typed to find it (name), a description for
// suggestions, the offset in the key at which the match starts and whether the value is suggested.
// A Java class: subclasses override getFieldValue/getDescription as getters and name/categorizedSynonym as
// Kotlin properties (FieldValueName, CategorizedValue).
package jetbrains.charisma.parser.filter;

import jetbrains.youtrack.api.commands.PredefinedCommandType;
import jetbrains.youtrack.api.parser.IFieldValue;
import jetbrains.youtrack.api.parser.LocalContext;
import jetbrains.youtrack.api.parser.Suggestion;

public abstract class BaseFieldValue<T> implements IFieldValue<T>, CategorizedValue {
  private final T value;
  private final String name;
  private final String description;
  private final int matchingStart;
  private final boolean shouldSuggest;

  protected BaseFieldValue(T value, String name, String description, int matchingStart, boolean shouldSuggest) {
    this.value = value;
    this.name = name;
    this.description = description;
    this.matchingStart = matchingStart;
    this.shouldSuggest = shouldSuggest;
  }

  protected BaseFieldValue(T value, String name, String description, int matchingStart) {
    this(value, name, description, matchingStart, true);
  }

  public T getFieldValue() {
    return value;
  }

  public String getName() {
    return name != null ? name : getName(getFieldValue());
  }

  /** The text of [value] in queries. */
  public String getName(T value) {
    return String.valueOf(value);
  }

  public String getDescription() {
    return description;
  }

  public int getMatchingStart() {
    return matchingStart;
  }

  public boolean shouldSuggest() {
    return shouldSuggest;
  }

  public boolean shouldSuggest(PredefinedCommandType command) {
    return shouldSuggest();
  }

  /** The description when the value stands for values of several fields, null for the plain one. */
  public String getMultiValueDescription() {
    return null;
  }

  /** The value this one stands for in a categorized ("Field: value") context. */
  public BaseFieldValue<?> getCategorizedSynonym() {
    return this;
  }

  public Suggestion createFieldValueSuggestion(LocalContext context) {
    return new Suggestion(getName(), getDescription());
  }

  public void specifySuggestion(LocalContext context, Suggestion suggestion) {
  }

  @Override
  public String toString() {
    return getName();
  }
}
