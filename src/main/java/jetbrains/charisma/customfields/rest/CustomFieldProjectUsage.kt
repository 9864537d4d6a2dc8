/*
 * Represents a project's use of a custom field, taking the field from the wrapped
 * ProjectCustomField; removing the usage deletes that project field's entity.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.gap.resource.metadata.readOnlyDelegate

open class CustomFieldProjectUsage(private val _projectField: ProjectCustomField? = null) : CustomFieldUsage(_projectField?.field) {
    open val projectField: ProjectCustomField? by readOnlyDelegate { _projectField }
    override fun remove() {
        _projectField?.xdEntity?.doDelete()
    }

    override fun canUpdate(): Boolean = _projectField?.canUpdate() ?: true
}
