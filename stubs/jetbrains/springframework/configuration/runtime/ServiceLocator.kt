// Stand-in for the host's bean lookup (jetbrains.springframework.configuration.runtime): ServiceLocator looks beans
// up in the Spring ApplicationContext that the start hands over (setContext); fireAfterInit() calls onAfterInit()
// of every ServiceLocatorListener bean, a listener after the listeners it names in getDependeeNames().
package jetbrains.springframework.configuration.runtime

import org.springframework.context.ApplicationContext

interface ServiceLocatorListener {
    fun getDependeeNames(): List<String>
    fun onAfterInit()
}

abstract class ServiceLocatorAdapter : ServiceLocatorListener {
    override fun getDependeeNames(): List<String> = emptyList()
    override fun onAfterInit() {}
}

object ServiceLocator {
    private var context: ApplicationContext? = null

    @JvmStatic
    fun setContext(context: ApplicationContext?) {
        this.context = context
    }

    @JvmStatic
    fun getContext(): ApplicationContext = context ?: throw IllegalStateException("ServiceLocator has no application context")

    @JvmStatic
    fun getBean(name: String): Any = getContext().getBean(name)

    @JvmStatic
    fun <T> getBean(type: Class<T>): T = getContext().getBean(type)

    @JvmStatic
    fun getOptionalBean(name: String): Any? = context?.takeIf { it.containsBean(name) }?.getBean(name)

    /** Calls onAfterInit() of all ServiceLocatorListener beans, each after the beans named in its getDependeeNames(). */
    @JvmStatic
    fun fireAfterInit() {
        val listeners = getContext().getBeansOfType(ServiceLocatorListener::class.java)
        val done = HashSet<String>()
        fun init(name: String, path: Set<String>) {
            val listener = listeners[name] ?: return
            if (name in done) return
            check(name !in path) { "Cyclic dependee names at bean $name" }
            listener.getDependeeNames().forEach { init(it, path + name) }
            done += name
            listener.onAfterInit()
        }
        listeners.keys.forEach { init(it, emptySet()) }
    }
}
