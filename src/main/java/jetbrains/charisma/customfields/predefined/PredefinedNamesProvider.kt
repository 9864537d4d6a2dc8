package jetbrains.charisma.customfields.predefined

import jetbrains.youtrack.api.l10n.PredefinedQueriesProvider
import jetbrains.youtrack.api.l10n.localizer
import org.springframework.stereotype.Component

@Component
open class PredefinedNamesProvider : PredefinedQueriesProvider {
    override val predefinedQueries: Map<String, String>
        get() = mapOf(
            issueType.nonLocalizedFieldName to issueType.getFieldName(localizer.getServerLocale()),
            issuePriority.nonLocalizedFieldName to issuePriority.getFieldName(localizer.getServerLocale()),
            issueAssignee.nonLocalizedFieldName to issueAssignee.getFieldName(localizer.getServerLocale()),
            issueState.nonLocalizedFieldName to issueState.getFieldName(localizer.getServerLocale())
        )
}
