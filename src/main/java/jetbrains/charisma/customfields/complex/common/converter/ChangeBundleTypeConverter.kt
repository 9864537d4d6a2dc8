/*
 * Converts a custom field from one bundle field type to another. The init block fixes the source,
 * the target and both names. Issue values are remapped by element name into the project field's
 * bundle. Defaults move to a new bundle of the target type, and their default values are re-linked
 * by name.
 */
package jetbrains.charisma.customfields.complex.common.converter

import jetbrains.charisma.customfields.common.ChangingPrototypeCustomFieldConverter
import jetbrains.charisma.customfields.common.UniqueBundleNameUtil
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.youtrack.api.l10n.localizer

import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.toList

class ChangeBundleTypeConverter(from: BundleCustomFieldType<*, *>, to: BundleCustomFieldType<*, *>) : ChangingPrototypeCustomFieldConverter() {

    init {
        this.from = from
        this.to = to

        this.name = "${from.name}_${to.name}"
        this.localizedNameGetter = {
            localizer.localizedMsg(
                    "ChangeBundleTypeConverter.convert_to",
                    to.namePresentation)
        }
    }

    override fun getNewValues(values: Iterable<Any>, projectField: XdProjectCustomField): Iterable<Any> {
        // The project field must be a bundle project field. Any other kind makes this cast throw.
        val field = projectField as XdBundleProjectCustomField
        return values
                .filterIsInstance<XdField>()
                .map { (projectField as XdBundleProjectCustomField).bundle.findOrCreateElement(it.name) }
    }

    // Copies the default bundle into a new bundle of the target type and re-links the default values by name
    override fun getNewDefaults(defaults: XdCustomFieldDefaults?): XdCustomFieldDefaults? = if (defaults !is XdBundleCustomFieldDefaults) {
        // Defaults that are not bundle defaults are dropped, so the converted field gets none.
        null
    } else {
        // The names are captured before clear(), because after the links are cleared the old
        // default values can no longer be read.
        val defaultValues = defaults.defaultValues.toList().map { it.name }
        defaults.defaultValues.clear()

        defaults.bundle?.let { oldBundle ->
            val newBundle =
                    (to as BundleCustomFieldType<*, *>)
                            .createBundle(UniqueBundleNameUtil.generateUniqueName(defaults.prototype.name))

            oldBundle.copyToAnotherBundle(newBundle)

            defaults.bundle = newBundle
            // Names that the copied bundle does not contain are skipped rather than failing.
            defaultValues.mapNotNull { newBundle.findElement(it) }.let { defaults.defaultValues.addAll(it) }
            defaults
        } ?: defaults
    }
}
