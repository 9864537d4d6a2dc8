// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): a value found in a dictionary of
// the query language, wrapping the field value proper (an entity, a number, a date period ...).
// A Java interface: fieldValue and description are read as properties and overridden as getters; the name is
// a Kotlin property (FieldValueName).
package jetbrains.youtrack.api.parser;

public interface IFieldValue<T> extends FieldValueName {
  T getFieldValue();

  String getDescription();

  /** True for a value (a group such as "Unresolved") that must not be intersected with other values of the field. */
  default boolean isUnintersectable() {
    return false;
  }
}
