// Stand-in for the host's issue state bookkeeping (jetbrains.charisma.service): after a change of the resolved
// state, the issue's "resolved" date is set or cleared.
package jetbrains.charisma.service

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.plugin.IssueResolvedStatusProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.toXd

object IssueStateService {
    /** Sets the "resolved" date when the issue became resolved (the "issueResolvedStatusProvider" bean decides), clears it when not. */
    @JvmStatic
    fun updateResolvedDateAndUntag(issue: Entity) {
        val provider = ServiceLocator.getOptionalBean<IssueResolvedStatusProvider>("issueResolvedStatusProvider") ?: return
        val resolved = provider.isResolved(issue.toXd<XdIssue>())
        val current = issue.getProperty("resolved")
        when {
            resolved && current == null -> PrimitiveAssociationSemantics.set(issue, "resolved", System.currentTimeMillis())
            !resolved && current != null -> PrimitiveAssociationSemantics.set(issue, "resolved", null)
        }
    }
}
