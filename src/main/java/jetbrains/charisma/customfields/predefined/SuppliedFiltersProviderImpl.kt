/*
 * Builds the parser fields offered as filters for an issue folder, drawn from the assignee,
 * priority and state fields. A field is kept only if it has a prototype and, for a project folder,
 * that project's field exists and passes the READ access check. Fields without a parser field are
 * then dropped.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.config.SuppliedFiltersProvider
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import org.springframework.stereotype.Component

@Component("suppliedFiltersProvider")
open class SuppliedFiltersProviderImpl : SuppliedFiltersProvider {
    override fun getSuppliedFilters(xdIssueFolder: XdIssueFolder?): List<IField> =
        listOf(getIssueAssignee(), getIssuePriority(), getIssueState())
            .filter {
                it.prototypeNullable?.let { prototype ->
                    when (xdIssueFolder) {
                        // A null folder also matches !is XdProject, so null and non-project
                        // folders keep every field that has a prototype.
                        !is XdProject -> true
                        else -> prototype.getProjectCustomField(xdIssueFolder)?.isAccessible(Operation.READ) == true
                    }
                } ?: false
            }
            .mapNotNull { it.parserField }
}
