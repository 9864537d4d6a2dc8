// Stand-in for the host's custom-field UI model (jetbrains.charisma.plugins): the value of a field whose values
// are entities chosen from a set (bundle, users, groups).
package jetbrains.charisma.plugins;

public abstract class ComplexCustomFieldWrapper<E, V> extends CustomFieldWrapper<E, V> {
  protected ComplexCustomFieldWrapper(E issue, E field, CustomFieldType type) {
    super(issue, field, type);
  }

  /** Whether the possible values are loaded with the issue view rather than on demand. */
  public boolean eagerLoadValues() {
    return false;
  }

  /** The name of the dialog template that edits one value, if any. */
  public String getElementDialog() {
    return null;
  }
}
