/*
 * Copies every project custom field of a source project onto a target project during a project
 * clone. It makes two passes over the source fields. The first pass finds or creates each field in
 * the target and copies its shared settings. It then hands off to a per-kind helper that copies
 * the bundle and default values. The second pass rebuilds field-based conditions, because they can
 * only reference target fields once all of those fields exist.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdFieldBasedCondition
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.predefined.getIssueAssignee
import jetbrains.charisma.persistent.security.ringTeamApi
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.ProjectCloneHandler
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component
class CustomFieldsProjectCloneHandler : ProjectCloneHandler {
    override val prerequisites: ProjectCloneHandler.Prerequisites get() = ProjectCloneHandler.Prerequisites.NONE

    override fun clone(source: XdProject, target: XdProject) {
        source.fields.toList().forEach { sourceField ->
            val sourceTeam = ringTeamApi.getProjectTeam(source.entity)?.toXd<XdUserGroup>()
            // Find-or-create reuses a target field that already exists for the same prototype
            // instead of adding a duplicate.
            val clonedField = sourceField.prototype.findOrCreateProjectCustomField(target)
            clonedField.canBeEmpty = sourceField.canBeEmpty
            clonedField.nullValueText = sourceField.nullValueText
            clonedField.ordinal = sourceField.ordinal
            clonedField.isPrivate = sourceField.isPrivate
            clonedField.readPermissionName = sourceField.readPermissionName
            clonedField.writePermissionName = sourceField.writePermissionName
            clonedField.visibleTo = sourceField.visibleTo
            clonedField.updatableBy = sourceField.updatableBy

            // Fields of any other kind receive only the shared settings copied above.
            when (sourceField) {
                is XdBundleProjectCustomField -> cloneBundleField(sourceField, clonedField as XdBundleProjectCustomField)
                is XdUserProjectCustomField -> cloneUserField(sourceField, sourceTeam, clonedField as XdUserProjectCustomField)
                is XdGroupProjectCustomField -> cloneGroupField(sourceField, sourceTeam, clonedField as XdGroupProjectCustomField)
            }
        }

        // Conditions are copied in a second pass, once every field they refer to exists in the target project
        source.fields.toList().filter { it.condition != null }.forEach { sourceField ->
            val clonedField = sourceField.prototype.findOrCreateProjectCustomField(target)
            // The cast assumes that every non-null condition is field-based.
            val sourceCondition = sourceField.condition as XdFieldBasedCondition
            clonedField.condition = XdFieldBasedCondition.new {
                // The referenced field is mapped to its target copy, so the cloned condition does
                // not point back into the source project.
                field = sourceCondition.field.prototype.findOrCreateProjectCustomField(target) as XdBundleProjectCustomField
                showForNullValue = sourceCondition.showForNullValue
                values.addAll(sourceCondition.values)
            }
        }
    }

    private fun cloneGroupField(source: XdGroupProjectCustomField, sourceTeam: XdUserGroup?, clone: XdGroupProjectCustomField) {
        // Clearing before adding replaces the target's existing defaults rather than merging with
        // them.
        clone.defaultValues_2.clear()
        // Default groups are copied without the source project's team group.
        clone.defaultValues_2.addAll(source.defaultValues_2.exclude(sourceTeam))
    }

    private fun cloneUserField(source: XdUserProjectCustomField, sourceTeam: XdUserGroup?, clone: XdUserProjectCustomField) {
        // Only the project's assignee field gets its own bundle filled in. Every other user field
        // shares the source bundle object.
        if (getIssueAssignee().getProjectField(source.project) == source) {
            clone.bundle.individuals.addAll(source.bundle.individuals)
            clone.bundle.groups.addAll(source.bundle.groups)
            if (sourceTeam != null) {
                clone.bundle.groups.remove(sourceTeam)
            }
            // Default users that the bundle does not already cover are added as individuals. For
            // example, with defaults A and B and a bundle that covers only A, B is added.
            clone.bundle.individuals.addAll(source.defaultUsers.toList().filterNot { source.bundle.aggregatedUsers.contains(it) })
        } else {
            clone.bundle = source.bundle
        }

        clone.defaultUsers.clear()
        clone.defaultUsers.addAll(source.defaultUsers)
    }

    private fun cloneBundleField(source: XdBundleProjectCustomField, clone: XdBundleProjectCustomField) {
        // The bundle is assigned by reference, so source and clone share it.
        clone.bundle = source.bundle
        clone.defaultValues_2.clear()
        clone.defaultValues_2.addAll(source.defaultValues_2)
    }
}
