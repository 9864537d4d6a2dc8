package jetbrains.charisma.customfields.persistence.fields

/**
 * Handler for merging one XdField into another
 */
interface MergeFieldHandler {
    /**
     * Takes the field being merged (from) and the field it is merged into (to).
     */
    fun handleFieldMerge(from: XdField, to: XdField)
}
