// Stand-in for the host's REST plug-in points (jetbrains.charisma.plugin): a resource property whose entries are
// contributed by plug-ins; the provider makes the entries for a parent resource.
package jetbrains.charisma.plugin

abstract class ResourceExtensionProvider<P, T, X> {
    /** The plug-in entries by name for [parent]; none unless a subclass makes them. */
    open fun getPlugins(parent: P?): MutableMap<String, T> = linkedMapOf()
}

abstract class PluggableResourceExtensionPoint<P, T>(val parent: P?, val name: String) {
    abstract val extensionProvider: ResourceExtensionProvider<P, T, *>

    open fun getAll(): MutableMap<String, T> = extensionProvider.getPlugins(parent)
}
