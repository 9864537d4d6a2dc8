/*
 * Resolves a field either from a custom field prototype, through the categorized field service, or
 * from a predefined field presentation.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.plugin.categorizedFieldService
import jetbrains.charisma.keyword.predefinedFieldService
import jetbrains.youtrack.api.parser.IField

interface FieldProvider {
    val customFieldPrototype: XdCustomFieldPrototype?

    val predefinedFieldPresentation: String?

    fun findField(): IField? {
        val prototypeCustomField = customFieldPrototype
        // The prototype wins when both are set; when both are null the result is null.
        return if (prototypeCustomField != null) {
            categorizedFieldService.findCategorizedField(prototypeCustomField)
        } else if (predefinedFieldPresentation != null) {
            // The interface property is read a second time here and cannot be smart-cast, so it is
            // asserted non-null.
            predefinedFieldService.findPredefinedField(predefinedFieldPresentation!!)
        } else {
            null
        }
    }
}
