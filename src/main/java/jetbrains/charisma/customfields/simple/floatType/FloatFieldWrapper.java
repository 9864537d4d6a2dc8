/*
 * Exposes one issue's simple custom field as a Float. The typed getter and setter pass through the
 * base class's field storage. The string forms convert through the "floatFieldType" bean when
 * writing out and through the project field's createValueFromString when reading in.
 */
package jetbrains.charisma.customfields.simple.floatType;

import jetbrains.charisma.customfields.plugin.XdCustomFieldType;
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldWrapper;
import jetbrains.charisma.customfields.simple.common.SimpleProjectCustomFieldImpl;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class FloatFieldWrapper extends SimpleCustomFieldWrapper<Float> {
  public FloatFieldWrapper(Entity issue, Entity field, CustomFieldType type) {
    super(issue, field, type);
  }

  public Float getValue() {
    return (Float) getFieldValue();
  }

  public void setValue(Float value) {
    setFieldValue(value);
  }

  public String getStringValue() {
    return ((XdCustomFieldType) ServiceLocator.getBean("floatFieldType")).createStringFromValue(getValue());
  }

  /**
   * The field entity is viewed as a SimpleProjectCustomField to parse the text, and the result is
   * cast to Float, so the parser has to return a Float or null.
   */
  public void setStringValue(String value) {
    setValue((Float) ((SimpleProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(field, "SimpleProjectCustomField")).createValueFromString(value, field));
  }
}
