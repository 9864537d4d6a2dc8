/*
 * Maps the issue type, priority, assignee and state fields from each one's non-localized name to
 * its name in the server locale.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.youtrack.api.l10n.PredefinedQueriesProvider
import jetbrains.youtrack.api.l10n.localizer
import org.springframework.stereotype.Component

@Component
open class PredefinedNamesProvider : PredefinedQueriesProvider {
    /**
     * The map is rebuilt on every read, so it follows the current server locale. If two keys were
     * equal, the later pair would win.
     */
    override val predefinedQueries: Map<String, String>
        get() = mapOf(
            getIssueType().nonLocalizedFieldName to getIssueType().getFieldName(localizer.getServerLocale()),
            getIssuePriority().nonLocalizedFieldName to getIssuePriority().getFieldName(localizer.getServerLocale()),
            getIssueAssignee().nonLocalizedFieldName to getIssueAssignee().getFieldName(localizer.getServerLocale()),
            getIssueState().nonLocalizedFieldName to getIssueState().getFieldName(localizer.getServerLocale())
        )
}
