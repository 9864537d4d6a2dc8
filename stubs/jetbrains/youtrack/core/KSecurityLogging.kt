// Stand-in for the host's security audit logging (jetbrains.youtrack.core): a base for companion objects
// that gives them the "security" logger.
package jetbrains.youtrack.core

import mu.KLogger
import mu.KotlinLogging

open class KSecurityLogging {
    val securityLogger: KLogger = KotlinLogging.logger("security")
}
