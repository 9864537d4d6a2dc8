// Stand-in for the host's per-request context of the REST layer (jetbrains.charisma.persistent): a thread's
// current request holds values cached for the request, the single issue it is about and the move commands
// it produced. GapContext.runInContext { } opens one (the REST start does it per request).
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import java.util.WeakHashMap
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

open class GapContext {
    companion object {
        private val current = ThreadLocal<GapContext?>()

        /** The current request's context; a throw-away one outside requests. */
        val value: GapContext get() = current.get() ?: GapContext()

        @JvmName("currentValue")
        fun getValue(): GapContext = value

        fun currentOrNull(): GapContext? = current.get()

        fun <T> runInContext(block: () -> T): T {
            val previous = current.get()
            current.set(GapContext())
            try {
                return block()
            } finally {
                current.set(previous)
            }
        }
    }

    /** The one issue (or other container) the request is about, if any. */
    var singleContainer: Entity? = null
    val moveCommands = mutableListOf<Pair<Entity, String>>()
    val cache = HashMap<Any, Any?>()

    fun addMoveCommand(issue: Entity, command: String) {
        moveCommands += issue to command
    }
}

/** A value kept for the current request (computed anew outside requests). */
fun <T> gapContextLazy(init: () -> T): ReadOnlyProperty<Any?, T> = object : ReadOnlyProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val context = GapContext.currentOrNull() ?: return init()
        @Suppress("UNCHECKED_CAST")
        return context.cache.getOrPut(this) { init() } as T
    }
}

/** A value cached for the current request under [key] (computed anew outside requests). */
fun <T> getCachedValue(key: String, compute: () -> T): T {
    val context = GapContext.currentOrNull() ?: return compute()
    @Suppress("UNCHECKED_CAST")
    return context.cache.getOrPut(key) { compute() } as T
}

private val transactionCaches = WeakHashMap<PersistentStoreTransaction, HashMap<String, Any?>>()

/** A value cached for this transaction under [key]. */
fun <T> PersistentStoreTransaction.getCachedValue(key: String, compute: () -> T): T {
    val cache = synchronized(transactionCaches) { transactionCaches.getOrPut(this) { HashMap() } }
    @Suppress("UNCHECKED_CAST")
    return cache.getOrPut(key) { compute() } as T
}
