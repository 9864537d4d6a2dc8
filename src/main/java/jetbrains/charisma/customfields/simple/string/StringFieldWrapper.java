/*
 * Wraps a string custom field of an issue. A read falls back to the field's nullValueText when the
 * stored value is null or empty. A write trims the input and converts it through the simple
 * project field's createValueFromString before storing it.
 */
package jetbrains.charisma.customfields.simple.string;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldWrapper;
import jetbrains.charisma.customfields.simple.common.SimpleProjectCustomFieldImpl;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class StringFieldWrapper extends SimpleCustomFieldWrapper<String> {
  public StringFieldWrapper(Entity issue, Entity customField, CustomFieldType customFieldType) {
    super(issue, customField, customFieldType);
  }

  public String getValue() {
    String value = (String) this.getFieldValue();
    // Example: null or "" returns the field's nullValueText, while "abc" is returned as is;
    // whitespace-only "  " has length 2 and is also returned unchanged.
    return value != null && value.length() > 0 ? value : (String) PrimitiveAssociationSemantics.get(this.field, "nullValueText", String.class, (Object) null);
  }

  public void setValue(String value) {
    value = trim_1hmu11_a0a0a0a0(value);
    // Converts through the persistent class instance looked up for this field under
    // "SimpleProjectCustomField", so the stored value is whatever that conversion yields for the
    // trimmed text.
    this.setFieldValue((String) ((SimpleProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(this.field, "SimpleProjectCustomField")).createValueFromString(value, this.field));
  }

  /**
   * Null-safe trim: null stays null, and " a " becomes "a".
   */
  public static String trim_1hmu11_a0a0a0a0(String str) {
    return str == null ? null : str.trim();
  }
}
