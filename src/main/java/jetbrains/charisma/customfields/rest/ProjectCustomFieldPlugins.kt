/*
 * Groups a project custom field's plugin resources under the parent's "plugins" key;
 * @JsonAnyGetter on getAll makes each entry in the map serialize as its own JSON property, with
 * extensions supplied by a named provider bean.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.annotation.JsonAnyGetter
import jetbrains.charisma.plugin.PluggableResourceExtensionPoint
import jetbrains.springframework.configuration.runtime.ServiceLocator

open class ProjectCustomFieldPlugins(parent: ProjectCustomField? = null) :
        PluggableResourceExtensionPoint<ProjectCustomField, ProjectCustomFieldPlugin>(parent, "plugins") {
    @JsonAnyGetter
    override fun getAll(): MutableMap<String, ProjectCustomFieldPlugin> {
        return super.getAll()
    }

    override val extensionProvider: ProjectPluginExtensionProvider =
            ServiceLocator.getBean("projectCustomFieldPluginExtensionProvider") as ProjectPluginExtensionProvider
}
