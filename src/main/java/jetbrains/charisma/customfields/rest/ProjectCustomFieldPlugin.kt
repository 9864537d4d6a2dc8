package jetbrains.charisma.customfields.rest

import jetbrains.gap.resource.metadata.DelegateProvider

/** An entry that another module adds to [ProjectCustomField.plugins], under the name of its extension. */
abstract class ProjectCustomFieldPlugin : DelegateProvider<ProjectCustomFieldPlugin>()
