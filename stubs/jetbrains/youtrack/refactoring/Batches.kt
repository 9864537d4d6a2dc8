// Stand-in for the host's data migrations (jetbrains.youtrack.refactoring): work on many entities in batches
// (the session is flushed after each batch) and changes made without running workflow rules.
package jetbrains.youtrack.refactoring

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.application.RuleEngine
import jetbrains.youtrack.core.legacy.flush
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.toList
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/** Runs [action] on each entity of a snapshot of [entities]; [progressMessage] gets the count done as "%d". */
@JvmName("processQueryInBatches")
fun <T : XdEntity> processInBatches(entities: XdQuery<T>, progressMessage: String, batchSize: Int = 100, action: (T) -> Unit) =
    entities.toList().processInBatches(progressMessage, batchSize, action)

@JvmName("processListInBatches")
fun <T : XdEntity> List<T>.processInBatches(progressMessage: String, batchSize: Int = 100, action: (T) -> Unit) {
    var done = 0
    chunked(batchSize).forEach { batch ->
        batch.filter { !it.isRemoved }.forEach(action)
        flush()
        done += batch.size
        logger.info(String.format(progressMessage, done))
    }
}

fun <T : XdEntity> XdQuery<T>.processInBatches(progressMessage: String, batchSize: Int = 100, action: (T) -> Unit) =
    processInBatches(this, progressMessage, batchSize, action)

/** Runs [action] without workflow rules (the rule engine ignores the thread meanwhile). */
fun <T> applySilently(action: () -> T): T {
    val ruleEngine = ServiceLocator.getOptionalBean<RuleEngine>("ruleEngine")
    ruleEngine?.addIgnoreThread()
    try {
        return action()
    } finally {
        ruleEngine?.removeIgnoreThread()
    }
}
