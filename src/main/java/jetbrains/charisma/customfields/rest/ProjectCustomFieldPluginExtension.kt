package jetbrains.charisma.customfields.rest

/** Contributes the entry [name] of [ProjectCustomField.plugins]. */
interface ProjectCustomFieldPluginExtension {
    val name: String

    fun create(parent: ProjectCustomField): ProjectCustomFieldPlugin
}
