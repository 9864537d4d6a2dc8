/*
 * Wraps an issue's date-time custom field value, kept as a Long in the inherited fieldValue. The
 * typed getter and setter pass the Long straight through, and the string setter parses text with
 * the field's renderer.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.simple.common.StringBasedFieldWrapper
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.exodus.entitystore.Entity

open class DateTimeFieldWrapper(
    issue: Entity,
    field: Entity,
    type: CustomFieldType<*, *>
) : StringBasedFieldWrapper<Long>(issue, field, type) {
    /**
     * A null stored value returns null, and a value that is not a Long throws ClassCastException.
     */
    override fun getValue(): Long? = fieldValue as Long?

    override fun setValue(value: Long?) {
        fieldValue = value
    }

    override fun setValueString(value: String?) {
        // Null text clears the value without using the renderer, and any other renderer type fails
        // the cast.
        fieldValue = if (value == null) {
            null
        } else {
            (valueRenderer as DateTimeValueRenderer).parseValue(value)
        }
    }
}
