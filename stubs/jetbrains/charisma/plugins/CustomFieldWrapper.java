// Stand-in for the host's custom-field UI model (jetbrains.charisma.plugins): the value of one field (a project
// field entity) of one issue, read and written through the field's type, with its texts for the issue view.
package jetbrains.charisma.plugins;

import java.util.ArrayList;
import java.util.List;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.webr.runtime.templateComponent.LogicException;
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
    try {
      type.setValue(issue, prototype(), value);
    } catch (LogicException e) {
      for (_FunctionTypes._void_P1_E0<String> callback : callbacks) {
        callback.invoke(e.getMessage());
      }
      throw e;
    }
  }

  /** Called with the module's message when a change of the value is refused (the editors mark the input as wrong). */
  public void registerCallback(_FunctionTypes._void_P1_E0<String> callback) {
    callbacks.add(callback);
  }

  /** The text of the empty value: the project field's, when the field may be empty. */
  public String getEmptyElementText() {
    jetbrains.charisma.customfields.persistence.XdProjectCustomField xdField = kotlinx.dnq.EntitiesKt.toXd((jetbrains.exodus.entitystore.Entity) field);
    return xdField.getCanBeEmpty() && xdField.getNullValueText() != null ? xdField.getNullValueText() : "";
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

  /** The field's name, localized when it has a localized name. */
  public String getFieldNamePresentation() {
    return ((jetbrains.charisma.customfields.persistence.XdProjectCustomField) kotlinx.dnq.EntitiesKt.toXd((jetbrains.exodus.entitystore.Entity) field)).getPrototype().getPresentation();
  }

  /** The value in full (the editors put the field's name before it). */
  public String getFullPresentation() {
    return getPresentation();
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
