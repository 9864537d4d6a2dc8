/*
 * Converts a custom field prototype by changing its type in place to this converter's to and
 * returning the same prototype object.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter

open class SingleToMultiTypeConverter : CustomFieldConverter() {
    override fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
        prototype.changeType(to)
        return prototype
    }
}
