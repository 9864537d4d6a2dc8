// Stand-in for the host's issues REST resource helpers (jetbrains.charisma.persistent.issue).
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.GapContext
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.findById

object IssuesResource {
    /** Makes the issue with this id ("type-local" or "KEY-N") the request's single container; unknown ids are ignored. */
    fun setContextSingleIssueSafe(store: TransientEntityStore, issueId: String) {
        val issue = try {
            XdIssue.findById(issueId)
        } catch (e: Exception) {
            XdIssue.all().asSequence().firstOrNull { it.key == issueId }
        }
        if (issue != null) GapContext.value.singleContainer = issue.entity
    }
}
