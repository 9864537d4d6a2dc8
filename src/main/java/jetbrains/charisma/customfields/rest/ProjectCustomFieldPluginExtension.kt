package jetbrains.charisma.customfields.rest

import jetbrains.charisma.plugin.ResourceExtension

/** Contributes the entry [name] of [ProjectCustomField.plugins]. */
interface ProjectCustomFieldPluginExtension : ResourceExtension<ProjectCustomField, ProjectCustomFieldPlugin>
