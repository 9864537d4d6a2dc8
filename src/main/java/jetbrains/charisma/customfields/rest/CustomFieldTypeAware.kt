/*
 * Declares how raw store entities become REST custom field views (defaults, project fields, issue
 * fields) and which custom field types an implementation handles.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

interface CustomFieldTypeAware {

    /**
     * The only member with a body, so implementers inherit it unchanged.
     */
    fun wrapDefaults(value: Entity) = XodusDatabase.wrap(CustomFieldDefaults::class.java, value)

    fun wrapProjectCustomField(value: Entity): ProjectCustomField

    fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField

    fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*,*>>
}
