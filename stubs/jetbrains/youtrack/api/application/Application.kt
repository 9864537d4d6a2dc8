// Stand-in for the host's application life cycle (jetbrains.youtrack.api.application): the states the server passes
// through at start, their listeners, life-cycle listeners and the rule engine's ignored threads.
// The start calls ApplicationStates.startLifecycleListeners() and then ApplicationStates.fireAll()
// (or fire(state) one by one) after ServiceLocator has its context.
package jetbrains.youtrack.api.application

import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.springframework.stereotype.Component

/** In the order the server reaches them. */
enum class ApplicationState {
    BACKUP_AND_TEXT_INDEX_INITIALIZED,
    REFACTORINGS_FINISHED
}

interface ApplicationStateListener {
    fun changed(newState: ApplicationState)
}

interface AppLifecycleListener {
    fun start()
    fun stop()
}

abstract class AppLifecycleListenerAdapter : AppLifecycleListener {
    override fun start() {}
    override fun stop() {}
}

object ApplicationStates {
    @Volatile
    var current: ApplicationState? = null
        private set

    /** Tells every ApplicationStateListener bean that the server reached [state]. */
    @JvmStatic
    fun fire(state: ApplicationState) {
        current = state
        ServiceLocator.getContext().getBeansOfType(ApplicationStateListener::class.java).values.forEach { it.changed(state) }
    }

    /** Fires all states in order. */
    @JvmStatic
    fun fireAll() = ApplicationState.values().forEach { fire(it) }

    @JvmStatic
    fun startLifecycleListeners() =
        ServiceLocator.getContext().getBeansOfType(AppLifecycleListener::class.java).values.forEach { it.start() }

    @JvmStatic
    fun stopLifecycleListeners() =
        ServiceLocator.getContext().getBeansOfType(AppLifecycleListener::class.java).values.forEach { it.stop() }
}

/** Workflow rules are not run in the threads added here (nested adds count). */
@Component("ruleEngine")
class RuleEngine {
    private val ignored = ThreadLocal.withInitial { 0 }

    fun addIgnoreThread() = ignored.set(ignored.get() + 1)

    fun removeIgnoreThread() = ignored.set(maxOf(0, ignored.get() - 1))

    fun isThreadIgnored(): Boolean = ignored.get() > 0
}

val ruleEngine: RuleEngine get() = ServiceLocator.getBean("ruleEngine") as RuleEngine
