/*
 * Supplies converters between the string field type and a fixed set of nine bundle types, in both
 * directions. Asking for the string type yields one string-to-bundle converter per bundle type.
 * Asking for any listed bundle type yields a single bundle-to-string converter. Any other type
 * gets an empty list.
 */
package jetbrains.charisma.customfields.complex.common.converter

import jetbrains.charisma.customfields.complex.build.multiBuildFieldType
import jetbrains.charisma.customfields.complex.build.singleBuildFieldType
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.enumeration.multiEnumFieldType
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.complex.ownedField.multiOwnedFieldType
import jetbrains.charisma.customfields.complex.ownedField.singleOwnedFieldType
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.complex.version.multiVersionFieldType
import jetbrains.charisma.customfields.complex.version.singleVersionFieldType
import jetbrains.charisma.customfields.plugin.converter.ConverterProvider
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter
import jetbrains.charisma.customfields.simple.common.getStringFieldType
import jetbrains.charisma.plugins.CustomFieldType

import org.springframework.stereotype.Component

@Component
class StringConvertersProvider : ConverterProvider {
    /**
     * The set is rebuilt on each call and holds only the single-value state type, with no
     * multi-value state.
     */
    private fun getBundleTypes(): Set<BundleCustomFieldType<*, *>> {
        return setOf(singleBuildFieldType, multiBuildFieldType, singleEnumFieldType,
                multiEnumFieldType, singleStateFieldType, singleOwnedFieldType,
                multiOwnedFieldType, singleVersionFieldType, multiVersionFieldType
        )
    }

    override fun getConvertersForType(type: CustomFieldType<*, *>): Iterable<CustomFieldConverter> {
        val result = ArrayList<CustomFieldConverter>()
        // For the string type the result holds nine converters, one per bundle type.
        if (type == getStringFieldType()) {
            result.addAll(getBundleTypes().map { StringToBundleFieldConverter(it) })
        } else if (getBundleTypes().contains(type)) {
            // The cast holds here because the type was just found in the set of bundle types.
            result.add(BundleToStringFieldConverter(type as BundleCustomFieldType<*, *>))
        }
        // Types that are neither string nor a listed bundle type get no converters.
        return result
    }
}
