// Stand-in for the host's custom-field type (jetbrains.charisma.plugins): the host interface that the module's
// field types implement: reading and writing an issue's value of a field (prototype), parsing and rendering values.
// E is the type of the issue and field entities, V the type of a value. A Java class: Kotlin subclasses call
// setName(...) and callers read .name. Whether a type keeps its values in bundles is XdCustomFieldType.isBundleType
// (a Kotlin property the module's types override), not a member of the host class.
package jetbrains.charisma.plugins;

import jetbrains.youtrack.api.customfields.FieldValueRenderer;

public abstract class CustomFieldType<E, V> {
  private String name;

  /** The name that identifies the type, e.g. "enum[1]". */
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName_() {
    return name;
  }

  /** The type's name for users. */
  public abstract String getNamePresentation();

  /** Called once the type is registered; installs what the type needs (e.g. query-language words). */
  public void install() {
  }

  public abstract V getValue(E issue, E prototype);

  public abstract void setValue(E issue, E prototype, V value);

  public abstract Iterable<Object> getValues(E issue, E prototype);

  /** Sets the values of a field; by default the first value of a single-value field. */
  @SuppressWarnings("unchecked")
  public void setValues(E issue, E prototype, Iterable<Object> values) {
    Object first = null;
    if (values != null) {
      for (Object it : values) {
        first = it;
        break;
      }
    }
    setValue(issue, prototype, (V) first);
  }

  public abstract void addValue(E issue, E prototype, Object value);

  public abstract void removeValue(E issue, E prototype, Object value);

  public abstract V createValueFromString(String value);

  public abstract FieldValueRenderer getValueRenderer(String nullValueText);

  /** The value of the field in the issue as the host's HTML UI edits it (the wrapper of the type's editor). */
  public CustomFieldWrapper getFieldWrapper(E issue, E field) {
    return jetbrains.charisma.smartui.FieldEditors.wrapper(this, (jetbrains.exodus.entitystore.Entity) issue, (jetbrains.exodus.entitystore.Entity) field);
  }

  @Override
  public String toString() {
    return name != null ? name : getClass().getSimpleName();
  }
}
