/*
 * Gives typed Integer access to a simple custom field's value, plus string conversion in which the
 * empty-element text stands for null.
 */
package jetbrains.charisma.customfields.simple.integer;

import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldWrapper;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;

public class IntegerFieldWrapper extends SimpleCustomFieldWrapper<Integer> {


  public IntegerFieldWrapper(Entity issue, Entity field, CustomFieldType type) {
    super(issue, field, type);
  }

  @Override
  public Integer getValue() {
    return (Integer) getFieldValue();
  }

  @Override
  public void setValue(Integer value) {
    setFieldValue(value);
  }

  public String getStringValue() {
    // For example, 5 gives "5", and null gives the empty-element text.
    return getValue() != null ? String.valueOf(getValue()) : getEmptyElementText();
  }

  public void setStringValue(String value) {
    // Text equal to the empty-element text clears the field. Other text goes to Integer.valueOf,
    // which throws NumberFormatException for "abc" or for null.
    if (isEqual(value, getEmptyElementText())) {
      setValue(null);
    } else {
      setValue(Integer.valueOf(value));
    }
  }

  private static boolean isEqual(Object o1, Object o2) {
    // Null-aware equality: two nulls are equal, and null never equals a non-null value.
    return o1 != null ? o1.equals(o2) : o1 == o2;
  }


}
