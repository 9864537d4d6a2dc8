/*
 * Represents a custom field that uses a bundle element as a default value, and can detach that
 * element from the field's defaults.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.charisma.customfields.rest.CustomField

open class CustomFieldDefaultsBundleElementUsage(value: BundleElement? = null, open val field: CustomField? = null) : BundleElementUsage(value) {
    override fun remove() {
        // Removal does nothing unless both the field and the element are set.
        val field = field ?: return;
        val value = value ?: return;

        with(field.fieldDefaults) {
            this as BundleCustomFieldDefaults<*, *>

            // An auto-attached field that cannot be empty and is losing its last default is first
            // allowed to be empty.
            if (field.isAutoAttached && !canBeEmpty && defaultValues.size == 1) {
                canBeEmpty = true
            }
            defaultValues.remove(value)
        }
    }

    override fun canAccess() = field?.canAccess() ?: true

    override fun canUpdate() = field?.canUpdate() ?: true
}
