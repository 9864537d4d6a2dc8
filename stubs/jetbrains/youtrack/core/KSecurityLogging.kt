// Stand-in for the host's security audit logging (jetbrains.youtrack.core): a base for companion objects
// that gives them the "security" logger. The stand-in also keeps each line it logs (KSecurityLogging.lines).
package jetbrains.youtrack.core

import mu.KLogger
import mu.KotlinLogging
import java.util.Collections

open class KSecurityLogging {
    val securityLogger: KLogger = KeepingLogger(KotlinLogging.logger("security"))

    companion object {
        /** The audit lines logged so far, oldest first. */
        val lines: MutableList<String> = Collections.synchronizedList(mutableListOf())
    }
}

private class KeepingLogger(private val log: KLogger) : KLogger by log {
    override fun info(msg: String?) {
        KSecurityLogging.lines += msg.toString()
        log.info(msg)
    }

    override fun info(msg: () -> Any?) = info(msg().toString())
}
