// Stand-in for the host's provider of the fields offered as ready-made search filters (jetbrains.youtrack.config):
// for an issue folder (a project, or null for all projects) the parser fields shown as filters.
package jetbrains.youtrack.config

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

interface SuppliedFiltersProvider {
    fun getSuppliedFilters(xdIssueFolder: XdIssueFolder?): List<IField>
}
