/*
 * Base for simple custom field wrappers whose value can be set from a text string; subclasses
 * define how setValueString turns that text into the field value.
 */
package jetbrains.charisma.customfields.simple.common;

import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;

public abstract class StringBasedFieldWrapper<T> extends SimpleCustomFieldWrapper<T> {

  public StringBasedFieldWrapper(Entity issue, Entity field, CustomFieldType type) {
    super(issue, field, type);
  }

  public abstract void setValueString(String value);

}
