// Stand-in for the host's query-language values (jetbrains.charisma.parser.filter): a value with no field value
// of its own, such as the groups "Resolved" or "released".
package jetbrains.charisma.parser.filter;

public abstract class NullableFieldValue<T> extends EntityFieldValue<T> {
  protected NullableFieldValue(T value, String name, String description, int matchingStart, boolean shouldSuggest) {
    super(value, name, description, matchingStart, shouldSuggest);
  }

  protected NullableFieldValue(T value, String name, String description, int matchingStart) {
    super(value, name, description, matchingStart);
  }
}
