// Stand-in for the host's execution context (jetbrains.charisma.context): the context of the current thread
// (none outside requests and jobs) and the data kept in it.
package jetbrains.charisma.context

import jetbrains.youtrack.context.Context

/** Data kept for the time of one context. */
interface ContextData

object ContextProvider {
    private val current = ThreadLocal<Context?>()

    @JvmStatic
    fun getContext(): Context? = current.get()

    /** Runs [action] with [context] as the context of the current thread. */
    @JvmStatic
    fun <T> withContext(context: Context?, action: () -> T): T {
        val previous = current.get()
        current.set(context)
        try {
            return action()
        } finally {
            current.set(previous)
        }
    }
}
