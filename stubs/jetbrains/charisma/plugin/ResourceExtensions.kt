// Stand-in for the host's REST plug-in points (jetbrains.charisma.plugin): a resource property whose entries are
// contributed by plug-ins (extensions); the provider makes the entries for a parent resource.
package jetbrains.charisma.plugin

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.springframework.core.ResolvableType

/** A plug-in's entry [name] of a resource property, made for each parent. */
interface ResourceExtension<P, T> {
    val name: String

    fun create(parent: P): T
}

abstract class ResourceExtensionProvider<P, T, X : ResourceExtension<P, T>> {
    /** The plug-in entries by name for [parent]: one from each extension (a bean of the type [X]). */
    open fun getPlugins(parent: P?): MutableMap<String, T> {
        if (parent == null) return linkedMapOf()
        val type = ResolvableType.forClass(javaClass).`as`(ResourceExtensionProvider::class.java).getGeneric(2).resolve()!!
        @Suppress("UNCHECKED_CAST")
        val extensions = ServiceLocator.getContext().getBeansOfType(type).values as Collection<X>
        return extensions.associateTo(linkedMapOf()) { it.name to it.create(parent) }
    }
}

/** Written as the map of its entries: the module marks [getAll] the JSON form; the rest is not written. */
abstract class PluggableResourceExtensionPoint<P, T>(@get:JsonIgnore val parent: P?, @get:JsonIgnore val name: String) {
    @get:JsonIgnore
    abstract val extensionProvider: ResourceExtensionProvider<P, T, *>

    open fun getAll(): MutableMap<String, T> = extensionProvider.getPlugins(parent)
}
