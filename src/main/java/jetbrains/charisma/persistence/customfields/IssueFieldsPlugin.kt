package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.components.ReadOnlyResourceFactory

/**
 * The custom fields of an issue as REST entities: reading them (all, or the ones named by name or id), updating
 * them from a client's copy, and the sub-resource that serves them.
 */
interface IssueFieldsPlugin {
    fun getIssueFields(issue: Issue): List<IssueCustomField>

    fun getSelectedIssueFields(issue: Issue, selectedNamesOrIds: Set<String>): List<IssueCustomField>

    fun setIssueFields(issue: Issue, fields: List<IssueCustomField>)

    fun getResourceFactory(): ReadOnlyResourceFactory<Issue, List<IssueCustomField>>
}
