// Stand-in for the host's hook into issue creation and moving (jetbrains.youtrack.core.persistent.issue):
// the module implements it to fill default field values and to clear fields of an issue moved to another project.
package jetbrains.youtrack.core.persistent.issue

interface IssueCustomFieldsPlugin {
    fun setDefaultFiledValues(issue: XdIssue)
    fun clearFieldsOnMovedIssue(issue: XdIssue)
}
