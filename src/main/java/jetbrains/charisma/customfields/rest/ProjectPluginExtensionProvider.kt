/*
 * Spring service, registered under a fixed bean name, that supplies project custom field plugin
 * extensions through an injected collection.
 */
package jetbrains.charisma.customfields.rest

import javax.inject.Inject

import jetbrains.charisma.plugin.ResourceExtensionProvider

import org.springframework.stereotype.Service

@Service("projectCustomFieldPluginExtensionProvider")
open class ProjectPluginExtensionProvider :
        ResourceExtensionProvider<ProjectCustomField, ProjectCustomFieldPlugin, ProjectCustomFieldPluginExtension>() {

    /**
     * The collection starts empty and stays empty until injection fills it.
     */
    @Inject
    var extensions: Collection<ProjectCustomFieldPluginExtension> = emptyList()
}
