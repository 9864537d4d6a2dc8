/*
 * Exposes an issue's custom fields as IssueCustomField objects and writes incoming values back to
 * the issue. Reads take the project's sorted field list once per gap context, filter it by id or
 * name if asked, then wrap each field with the type-aware handler for its field type and
 * post-process it. Writes re-read all fields, match each incoming field by id or else by name,
 * check permission and copy the value.
 */
package jetbrains.charisma.customfields.plugin

import javax.ws.rs.ForbiddenException

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.sortedFields
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.rest.getBundleTypeAwareCollection
import jetbrains.charisma.customfields.rest.getIssueCustomFieldPostProcessors
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistence.customfields.IssueFieldsPlugin
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.gapContextLazy
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlinx.dnq.query.toList

import org.springframework.stereotype.Component

@Component("issueFieldsPlugin")
open class IssueFieldsPluginImpl : IssueFieldsPlugin {

    // Sorted custom fields per project, cached for the current gap context
    private val sortedFields by gapContextLazy({ HashMap<XdProject, List<XdProjectCustomField>>() })

    override fun getIssueFields(issue: Issue) = getIssueFields(issue, null)

    override fun getSelectedIssueFields(issue: Issue, selectedNamesOrIds: Set<String>) =
            getIssueFields(issue, selectedNamesOrIds)

    /**
     * A null set means no filtering, while an empty set filters out everything and returns an
     * empty list.
     */
    private fun getIssueFields(issue: Issue, selectedNamesOrIds: Set<String>?): List<IssueCustomField> {
        val typeAwareCollection = getBundleTypeAwareCollection()
        val postProcessors = getIssueCustomFieldPostProcessors()
        val project = issue.xdEntity.project
        // getOrPut runs the project query only on the first call for that project in the context,
        // and later calls reuse that list.
        val fields = sortedFields.getOrPut(project) { project.sortedFields.toList() }.let {
            if (selectedNamesOrIds == null) it else it.filter {
                val prototype = it.prototype
                // Ids are compared as given, but names and presentations are lowercased first, so
                // a field named "Priority" matches "priority" and not "Priority".
                selectedNamesOrIds.contains(prototype.entityId.toString()) ||
                        selectedNamesOrIds.contains(prototype.name.toLowerCase()) ||
                        selectedNamesOrIds.contains(prototype.presentation.toLowerCase())
            }
        }
        // A missing field reference throws IllegalStateException, which aborts the whole call.
        return fields.map {
            (XodusDatabase.wrap(ProjectCustomField::class.java, it.entity).field ?: throw IllegalStateException()).let { field ->
                val type = typeAwareCollection.getTypeAware(field.customFieldType)
                val projectCustomField = type.wrapProjectCustomField(it.entity)
                val issueCustomField = type.wrapIssueCustomField(issue, projectCustomField)
                postProcessors.postProcess(issueCustomField)
            }
        }
    }

    override fun setIssueFields(issue: Issue, fields: List<IssueCustomField>) {
        val issueFields = getIssueFields(issue)
        // associateBy keeps the last entry for a repeated key, so a duplicate id or name resolves
        // to the later field in sorted order.
        val thisFieldsById = issueFields.associateBy { it.id }
        val thisFieldsByName = issueFields.associateBy { it.name }
        fields.forEach {
            val field = when {
                // A provided id wins over a name, and the name lookup is used only when there is
                // no id.
                it.provides(IssueCustomField::id) ->
                    thisFieldsById[it.id] ?: throw IllegalStateException("incompatible-issue-custom-field-id-" + it.id)

                it.provides(IssueCustomField::name) ->
                    thisFieldsByName[it.name] ?: throw IllegalStateException("incompatible-issue-custom-field-name-" + it.name)

                else -> throw IllegalStateException("Entity id is not provided")
            }
            // Updates run one at a time, so a failure on a later field leaves the earlier ones
            // already updated.
            updateFieldValue(field, it)
        }
    }

    private fun updateFieldValue(thisField: IssueCustomField, thatField: IssueCustomField) {
        // Permission is checked before anything is copied, so a forbidden field is left untouched.
        if (!thisField.canUpdate()) {
            throw ForbiddenException("You have no permissions to update this field")
        }
        thisField.updateFrom(thatField)
    }

    override fun getResourceFactory(): ReadOnlyResourceFactory<Issue, List<IssueCustomField>> {
        return IssueCustomFieldResourceFactory
    }
}
