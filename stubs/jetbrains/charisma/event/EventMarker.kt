// Stand-in for the host's events (jetbrains.charisma.event): marks the current thread while the system applies
// changes itself ("systemApplyEventMarker"), so listeners can tell those changes from the users'. Nested marks count.
package jetbrains.charisma.event

import org.springframework.stereotype.Component

open class EventMarker {
    private val depth = ThreadLocal.withInitial { 0 }

    fun add() = depth.set(depth.get() + 1)

    fun remove() = depth.set(maxOf(0, depth.get() - 1))

    fun isMarked(): Boolean = depth.get() > 0
}

@Component("systemApplyEventMarker")
class SystemApplyEventMarker : EventMarker()
