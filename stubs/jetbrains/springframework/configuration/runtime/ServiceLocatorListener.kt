// Stand-in for the host's bean lookup (jetbrains.springframework.configuration.runtime): listeners that
// ServiceLocator.fireAfterInit() calls once the context is up, each after the listener beans it names.
package jetbrains.springframework.configuration.runtime

interface ServiceLocatorListener {
    fun getDependeeNames(): List<String>
    fun onAfterInit()
}

abstract class ServiceLocatorAdapter : ServiceLocatorListener {
    override fun getDependeeNames(): List<String> = emptyList()
    override fun onAfterInit() {}
}
