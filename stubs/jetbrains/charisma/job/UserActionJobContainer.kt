// Stand-in for the host's container of background jobs started by user actions (jetbrains.charisma.job), Spring
// bean "userActionJobContainer". The host queues such jobs and runs them later in other threads; this stand-in runs
// the job it is given right away, in the calling thread: in a store transaction, as the given user. While a job runs
// it counts as unfinished for the entities it was started for (hasNotFinishedJobForEntity). A job that fails is
// logged and its exception rethrown to the caller.
package jetbrains.charisma.job

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.principalManager
import kotlinx.dnq.store.MemStore
import kotlinx.dnq.toXd
import mu.KLogging
import org.springframework.stereotype.Component

@Component("userActionJobContainer")
open class UserActionJobContainer {
    companion object : KLogging()

    /** Names of the unfinished jobs, by the entities they were started for. */
    private val unfinished = HashMap<EntityId, MutableList<String>>()

    /** Runs the job, unless a job of that name is already unfinished for these entities. */
    fun getOrCreateSilentTransactionalJobOnBehalfOf(user: Entity, job: Runnable, jobName: String, vararg entities: Entity) {
        if (entities.isNotEmpty() && entities.all { isUnfinished(it, jobName) }) return
        run(jobName, entities.asList()) { runAs(user) { MemStore.transactional { job.run() } } }
    }

    @JvmName("getOrCreateSilentTransactionalJobOnBehalfOfArray")
    fun getOrCreateSilentTransactionalJobOnBehalfOf(user: Entity, job: Runnable, jobName: String, entities: Array<Entity>) =
        getOrCreateSilentTransactionalJobOnBehalfOf(user, job, jobName, *entities)

    /** Runs the job; a job of that name still unfinished for these entities does not stop it. */
    fun addOrReplaceTransactionSafeSilentTransactionalJobOnBehalfOf(user: Entity, job: Runnable, jobName: String, vararg entityIds: Entity) {
        run(jobName, entityIds.asList()) { runAs(user) { MemStore.transactional { job.run() } } }
    }

    @JvmName("addOrReplaceTransactionSafeSilentTransactionalJobOnBehalfOfArray")
    fun addOrReplaceTransactionSafeSilentTransactionalJobOnBehalfOf(user: Entity, job: Runnable, jobName: String, entityIds: Array<Entity>) =
        addOrReplaceTransactionSafeSilentTransactionalJobOnBehalfOf(user, job, jobName, *entityIds)

    /** Runs the job as the current user (the job opens its own transaction), unless one of that name is unfinished for the entity. */
    fun getOrCreateJob(job: Runnable, name: String, entity: Entity) {
        if (isUnfinished(entity, name)) return
        run(name, listOf(entity)) { job.run() }
    }

    fun hasNotFinishedJobForEntity(entity: Entity): Boolean = synchronized(unfinished) { !unfinished[entity.id].isNullOrEmpty() }

    private fun isUnfinished(entity: Entity, name: String): Boolean = synchronized(unfinished) { unfinished[entity.id]?.contains(name) == true }

    private fun <T> runAs(user: Entity, block: () -> T): T = principalManager.runAs(user.toXd<XdUser>(), block)

    private fun run(name: String, entities: List<Entity>, block: () -> Unit) {
        val ids = entities.map { it.id }
        synchronized(unfinished) { ids.forEach { unfinished.getOrPut(it) { ArrayList() }.add(name) } }
        try {
            block()
        } catch (t: Throwable) {
            logger.error(t) { "Job '$name' failed" }
            throw t
        } finally {
            synchronized(unfinished) {
                ids.forEach { id ->
                    unfinished[id]?.let { names ->
                        names.remove(name)
                        if (names.isEmpty()) unfinished.remove(id)
                    }
                }
            }
        }
    }
}
