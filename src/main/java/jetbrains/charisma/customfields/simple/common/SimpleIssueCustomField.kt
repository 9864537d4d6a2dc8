/*
 * REST resource for a single-value issue custom field, secured through SecuredIssueCustomField.
 * Its value property is read and written through a nullable delegate built from
 * SimpleIssueCustomFieldValueClosure2 with this field and its issue. updateFrom copies from
 * another entity through SimpleIssueCustomFieldUpdateFromClosure.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.common.SecuredIssueCustomField
import jetbrains.charisma.customfields.common.SingleValueIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class SimpleIssueCustomField(
        issue: Issue? = null,
        pcf: ProjectCustomField? = null
) : SecuredIssueCustomField(issue, pcf), SingleValueIssueCustomField<Any?> {
    @RestPublic
    override var value by nullableDelegate(this, SimpleIssueCustomFieldValueClosure2(this, issue))

    override fun updateFrom(that: Entity) = apply(that, SimpleIssueCustomFieldUpdateFromClosure)
}
