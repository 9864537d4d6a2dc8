package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.complex.common.converter.MultiToSingleTypeConverter
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField

import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.firstOrNull

class BundleMultiToSingleTypeConverter : MultiToSingleTypeConverter() {
    override fun convertDefaultValues(prototype: XdCustomFieldPrototype) {
        val defaults = prototype.defaults as XdBundleCustomFieldDefaults
        // Trims the prototype's defaults, then each project instance's defaults, down to one
        // value.
        defaults.defaultValues.leaveOneElement()

        prototype.instances.asIterable().forEach {
            (it as XdBundleProjectCustomField).defaultValues_2.leaveOneElement()
        }
    }

    private fun XdMutableQuery<XdField>.leaveOneElement() {
        // An empty query is left untouched. The kept element is read before clear() so it can be
        // re-added.
        this.firstOrNull()?.let {
            clear()
            add(it)
        }
    }
}
