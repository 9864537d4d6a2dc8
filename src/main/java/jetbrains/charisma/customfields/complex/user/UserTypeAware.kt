/*
 * Supplies the REST wrappers for both the single-user and multi-user field types. Raw store
 * entities are wrapped as user defaults or as user project fields. Issue fields get a single-user
 * or multi-user wrapper, chosen by the field's type.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class UserTypeAware : CustomFieldTypeAware {
    override fun wrapDefaults(value: Entity): CustomFieldDefaults = XodusDatabase.wrap(UserCustomFieldDefaults::class.java, value)
    override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> = listOf(singleUserFieldType, multiUserFieldType)
    override fun wrapProjectCustomField(value: Entity): ProjectCustomField = XodusDatabase.wrap(UserProjectCustomField::class.java, value)

    /**
     * The project field must have a field set, or the non-null assertion throws. A multi-value
     * type gets the multi-user wrapper; any other gets the single-user one.
     */
    override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField =
            if (pcf.field!!.fieldType.isMultiValue)
                MultiUserIssueCustomField(issue, pcf)
            else
                SingleUserIssueCustomField(issue, pcf)
}
