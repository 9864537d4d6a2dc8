// Stand-in for the host's usage statistics (jetbrains.charisma.statistics): counts the assign actions by kind;
// the issue view here is never the full-screen one.
package jetbrains.charisma.statistics

import jetbrains.exodus.entitystore.Entity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object StatisticsUtil {
    val assignActions = ConcurrentHashMap<AssignType, AtomicInteger>()

    @JvmStatic fun isFSI() = false

    @JvmStatic fun trackAssignAction(issue: Entity?, type: AssignType, fullScreen: Boolean) {
        assignActions.getOrPut(type) { AtomicInteger() }.incrementAndGet()
    }
}
