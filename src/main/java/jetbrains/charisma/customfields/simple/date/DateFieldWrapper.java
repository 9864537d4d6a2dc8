/*
 * Date custom field wrapper that keeps its value as a Long, reads and writes it through the
 * generic field accessors of SimpleCustomFieldWrapper, and formats values with its value renderer.
 */
package jetbrains.charisma.customfields.simple.date;

import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldWrapper;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;

public class DateFieldWrapper extends SimpleCustomFieldWrapper<Long> {

    public DateFieldWrapper(Entity issue, Entity field, CustomFieldType customFieldType) {
        super(issue, field, customFieldType);
    }

    public String getValuePresentaion(Long value) {
        return getValueRenderer().getPresentation(value);
    }

    @Override
    public Long getValue() {
        // The cast requires the stored field value to be a Long or null.
        return (Long) getFieldValue();
    }

    @Override
    public void setValue(Long value) {
        setFieldValue(value);
    }
}
