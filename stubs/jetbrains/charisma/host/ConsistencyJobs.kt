// Stand-in for the host's consistency jobs (the server is absent): when a project field is detached (removed), the
// host starts the module's ClearDetachFieldValueConsistencyJob in the background, as the user who detached it, once
// the detaching transaction is over (the job's own checks decide whether it still has work).
package jetbrains.charisma.host

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import jetbrains.charisma.customfields.audit.ClearDetachFieldValueConsistencyJob
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.persistent.listeners.GlobalXdListener
import kotlinx.dnq.store.MemStore
import kotlinx.dnq.toXd
import mu.KLogging
import org.springframework.stereotype.Component
import java.util.concurrent.Executors

@Component
class ConsistencyJobs : GlobalXdListener<XdProjectCustomField>() {
    override fun removedSync(removed: XdProjectCustomField) {
        // a field detached before its removal (a move, a conversion) names its project in the old values only
        val project = AssociationSemantics.getOldValue(removed.entity, "project")?.toXd<XdProject>() ?: return
        val job = ClearDetachFieldValueConsistencyJob(project, removed.prototype)
        val user = xdLoggedInUserOrNull
        // the store's lock is held until the detaching transaction ends: the job waits for it
        background.submit {
            try {
                principalManager.runAs(user) { MemStore.transactional { job.run() } }
            } catch (t: Throwable) {
                logger.error(t) { "Job '${job.getName()}' failed" }
            }
        }
    }

    companion object : KLogging() {
        private val background = Executors.newSingleThreadExecutor { Thread(it, "consistency-jobs").apply { isDaemon = true } }

        /** Waits until the jobs started so far are done. */
        fun await() {
            background.submit {}.get()
        }
    }
}
