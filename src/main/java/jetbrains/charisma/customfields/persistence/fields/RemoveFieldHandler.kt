package jetbrains.charisma.customfields.persistence.fields

/**
 * Handler for a value that was removed from its bundle
 */
interface RemoveFieldHandler {
    fun handleFieldRemove(field: XdField, bundle: XdFieldBundle<*>)
}
