package jetbrains.charisma.persistence.customfields;

import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

/**
 * Legacy persistent class of "CustomFieldPrototype": reads and writes the value of the field in an issue through
 * the field's type.
 */
public class CustomFieldPrototypeImpl extends AbstractCustomFieldPrototypeImpl {
  private static String __ENTITY_TYPE__ = "CustomFieldPrototype";

  public void run() {
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  public Object getValue(Entity issue, Entity prototype) {
    return getType(prototype).getValue(issue, prototype);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public void setValue(Entity issue, Object value, Entity prototype) {
    CustomFieldType type = getType(prototype);
    type.setValue(issue, prototype, value);
  }

  /** Sets the values of the field in the issue and returns them. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Object setValues(Entity issue, Iterable<?> values, Entity prototype) {
    CustomFieldType type = getType(prototype);
    type.setValues(issue, prototype, (Iterable<Object>) values);
    return values;
  }
}
