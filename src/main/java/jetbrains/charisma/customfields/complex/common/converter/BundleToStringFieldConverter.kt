/*
 * Converts a bundle-backed custom field into a string field. The target is always the string field
 * type. Of the defaults, only the null-value text survives. The selected bundle elements collapse
 * into one string value.
 */
package jetbrains.charisma.customfields.complex.common.converter

import jetbrains.charisma.customfields.common.ChangingPrototypeCustomFieldConverter
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.simple.common.getStringFieldType
import jetbrains.charisma.main.isEmpty
import jetbrains.youtrack.api.l10n.localizer

class BundleToStringFieldConverter(from: BundleCustomFieldType<*, *>) : ChangingPrototypeCustomFieldConverter() {
    init {
        this.from = from
        this.to = getStringFieldType()

        // The converter name joins the source and target type names with an underscore.
        this.name = "${from.name}_${getStringFieldType().name}"
        this.localizedNameGetter = {
            localizer.localizedMsg(
                    "ChangeBundleTypeConverter.convert_to",
                    to.namePresentation)
        }
    }

    override fun getNewDefaults(defaults: XdCustomFieldDefaults?) =
        if (defaults != null) {
            XdCustomFieldDefaults.new {
                this.nullValueText = defaults.nullValueText
            }
        } else {
            null
        }

    // Joins the presentations of all bundle elements into a single string value
    override fun getNewValues(values: Iterable<Any>, projectField: XdProjectCustomField): Iterable<Any> = if(values.isEmpty()) {
        // Empty input produces no value at all, not a single blank string.
        emptyList()
    } else {
        val converted = values
            .filterIsInstance<XdField>()
            .joinToString { it.getPresentation() }
        listOf(converted)
    }
}
