// Stand-in for the host's execution context (jetbrains.charisma.context): the context of the current thread
// (the current REST request's GapContext, else one set with withContext, else none) and the data kept in it.
package jetbrains.charisma.context

import jetbrains.charisma.persistent.GapContext

/** Data kept for the time of one context. */
interface ContextData

object ContextProvider {
    private val current = ThreadLocal<Any?>()

    @JvmStatic
    fun getContext(): Any? = GapContext.currentOrNull() ?: current.get()

    /** Runs [action] with [context] as the context of the current thread. */
    @JvmStatic
    fun <T> withContext(context: Any?, action: () -> T): T {
        val previous = current.get()
        current.set(context)
        try {
            return action()
        } finally {
            current.set(previous)
        }
    }
}
