/*
 * Represents the use of a bundle element as a default value of a project custom field; removing it
 * drops the element from the defaults and rewrites issues that hold it.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField

import kotlinx.dnq.toXd

open class ProjectFieldBundleElementUsage(value: BundleElement? = null, open val field: ProjectCustomField? = null) : BundleElementUsage(value) {

    override fun remove() {
        @Suppress("UNCHECKED_CAST")
        val bundleField = field!! as BundleProjectCustomField<*, BundleElement>
        bundleField.defaultValues = bundleField.defaultValues - value!!
        // If removal leaves no defaults on a field that may not be empty, the field is made able
        // to be empty so it stays consistent.
        if (!bundleField.canBeEmpty && bundleField.defaultValues.isEmpty()) {
            bundleField.canBeEmpty = true
        }
        val projectField = bundleField.xdEntity
        val oldFieldValue = value!!.entity.toXd<XdField>()
        // Issues holding the removed value get the first remaining default, or null when none
        // remain.
        val newFieldValue = bundleField.defaultValues.firstOrNull()?.entity?.toXd<XdField>()
        replaceFieldValueInIssues(projectField, oldFieldValue, newFieldValue)
    }

    /**
     * Without a field, update and access are both allowed.
     */
    override fun canUpdate(): Boolean {
        return field?.canUpdate() ?: true
    }

    public override fun canAccess(): Boolean {
        return field?.canAccess() ?: true
    }
}
