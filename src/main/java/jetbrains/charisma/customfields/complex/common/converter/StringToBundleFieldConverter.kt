/*
 * Converts a string field into the bundle type given to the constructor. The init block fixes the
 * source type, target type, name and localized name. Existing defaults become bundle defaults that
 * keep only the null-value text. Each string value is turned into an element of the project
 * field's bundle, found or created.
 */
package jetbrains.charisma.customfields.complex.common.converter

import jetbrains.charisma.customfields.common.ChangingPrototypeCustomFieldConverter
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.simple.common.getStringFieldType
import jetbrains.youtrack.api.l10n.localizer

open class StringToBundleFieldConverter(to: BundleCustomFieldType<*, *>) : ChangingPrototypeCustomFieldConverter() {
    init {
        from = getStringFieldType() as XdCustomFieldType<*>
        this.to = to as XdCustomFieldType<*>
        // The name is the string type's name and the target's name joined by "_".
        name = getStringFieldType().name + "_" + to.name
        // The message is built each time the getter is called, using the target's presentation
        // name.
        localizedNameGetter = { localizer.localizedMsg("ChangeBundleTypeConverter.convert_to", to.namePresentation) }
    }

    override fun getNewDefaults(defaults: XdCustomFieldDefaults?): XdCustomFieldDefaults? {
        if (defaults != null) {
            // Only nullValueText is carried over, and with no old defaults there are none.
            return XdBundleCustomFieldDefaults.new { this.nullValueText = defaults.nullValueText }
        }
        return null
    }

    override fun getNewValues(values: Iterable<Any>, projectField: XdProjectCustomField): Iterable<Any> {
        // Project fields that are not bundle fields receive no values.
        if (projectField !is XdBundleProjectCustomField) return emptyList()
        // multi-value targets take comma-separated strings as several elements
        val list = if (to.isMultiValue()) {
            // Non-string values are dropped; for a multi-value target, "a, b" splits into "a" and
            // " b", which are trimmed below.
            values.filterIsInstance<String>().flatMap { it.split(",") }
        } else {
            // For a single-value target each string stays whole, commas included.
            values.filterIsInstance<String>()
        }
        val actual = list.map { it.trim() }
        // Each trimmed string is looked up in this project field's bundle, and an element is
        // created when none is found.
        return actual.map { projectField.bundle.findOrCreateElement(it) }
    }
}
