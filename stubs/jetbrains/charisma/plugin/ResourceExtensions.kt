// Stand-in for the host's REST plug-in points (jetbrains.charisma.plugin): a resource property whose entries are
// contributed by plug-ins; the provider makes the entries for a parent resource.
package jetbrains.charisma.plugin

import com.fasterxml.jackson.annotation.JsonIgnore

abstract class ResourceExtensionProvider<P, T, X> {
    /** The plug-in entries by name for [parent]; none unless a subclass makes them. */
    open fun getPlugins(parent: P?): MutableMap<String, T> = linkedMapOf()
}

/** Written as the map of its entries: the module marks [getAll] the JSON form; the rest is not written. */
abstract class PluggableResourceExtensionPoint<P, T>(@get:JsonIgnore val parent: P?, @get:JsonIgnore val name: String) {
    @get:JsonIgnore
    abstract val extensionProvider: ResourceExtensionProvider<P, T, *>

    open fun getAll(): MutableMap<String, T> = extensionProvider.getPlugins(parent)
}
