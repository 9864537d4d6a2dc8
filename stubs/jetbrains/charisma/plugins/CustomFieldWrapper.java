// Stand-in for the host's custom-field UI model (jetbrains.charisma.plugins): the value of one field (a project
// field entity) of one issue, read and written through the field's type, with its texts for the issue view.
package jetbrains.charisma.plugins;

import java.util.ArrayList;
import java.util.List;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.youtrack.api.customfields.FieldValueRenderer;
import jetbrains.youtrack.api.l10n.LocalizerKt;

public abstract class CustomFieldWrapper<E, V> {
  protected final E issue;
  protected final E field;
  protected final CustomFieldType<E, Object> type;
  private final List<_FunctionTypes._void_P1_E0<String>> callbacks = new ArrayList<>();

  @SuppressWarnings("unchecked")
  protected CustomFieldWrapper(E issue, E field, CustomFieldType type) {
    this.issue = issue;
    this.field = field;
    this.type = (CustomFieldType<E, Object>) type;
  }

  public abstract V getValue();

  public abstract void setValue(V value);

  public E getIssue() {
    return issue;
  }

  public E getProjectCustomField() {
    return field;
  }

  public CustomFieldType<E, Object> getType() {
    return type;
  }

  /** The field's prototype: the type reads and writes the issue's value by the prototype. */
  @SuppressWarnings("unchecked")
  private E prototype() {
    return (E) ((jetbrains.exodus.entitystore.Entity) field).getLink("prototype");
  }

  protected Object getFieldValue() {
    return type.getValue(issue, prototype());
  }

  protected void setFieldValue(Object value) {
    type.setValue(issue, prototype(), value);
    for (_FunctionTypes._void_P1_E0<String> callback : callbacks) {
      callback.invoke(getPresentation());
    }
  }

  /** Called with the new presentation after each change of the value. */
  public void registerCallback(_FunctionTypes._void_P1_E0<String> callback) {
    callbacks.add(callback);
  }

  public String getEmptyElementText() {
    return "";
  }

  protected String getSetValueMessage() {
    return LocalizerKt.getLocalizer().localizedMsg("CustomFieldWrapper.Set_value");
  }

  public FieldValueRenderer getValueRenderer() {
    return type.getValueRenderer(getEmptyElementText());
  }

  public String getPresentation() {
    return getValueRenderer().render(getValue());
  }

  public String getFieldNamePresentation() {
    return type.getNamePresentation();
  }

  public String getFullPresentation() {
    return getFieldNamePresentation() + ": " + getPresentation();
  }

  public String getCssClass() {
    return "";
  }

  /** Whether the logged-in user may update the field in the issue. */
  public boolean isWriteAccessible() {
    jetbrains.charisma.customfields.persistence.XdProjectCustomField xdField = kotlinx.dnq.EntitiesKt.toXd((jetbrains.exodus.entitystore.Entity) field);
    return xdField.isAccessibleInIssue(jetbrains.youtrack.core.security.Operation.UPDATE, kotlinx.dnq.EntitiesKt.toXd((jetbrains.exodus.entitystore.Entity) issue),
        jetbrains.charisma.persistent.LoggedInUserKt.getXdLoggedInUser());
  }
}
