/*
 * Spring component that gives each bundle field type one converter to every other bundle type of
 * the same cardinality. Single-value types convert only among themselves, and multi-value types
 * only among themselves. Non-bundle types, and bundle types in neither set, get no converters.
 */
package jetbrains.charisma.customfields.complex.common.converter

import jetbrains.charisma.customfields.complex.build.singleBuildFieldType
import jetbrains.charisma.customfields.complex.build.multiBuildFieldType
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.complex.enumeration.multiEnumFieldType
import jetbrains.charisma.customfields.complex.ownedField.singleOwnedFieldType
import jetbrains.charisma.customfields.complex.ownedField.multiOwnedFieldType
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.complex.version.singleVersionFieldType
import jetbrains.charisma.customfields.complex.version.multiVersionFieldType
import jetbrains.charisma.customfields.plugin.converter.ConverterProvider
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter
import jetbrains.charisma.plugins.CustomFieldType

import org.springframework.stereotype.Component

@Component
class ChangeBundleTypeConverterProvider : ConverterProvider {
    /**
     * There are five single-value types. The state type has no counterpart in the multi-value set.
     */
    private val singleFieldTypes = setOf<BundleCustomFieldType<*, *>>(
        singleBuildFieldType,
        singleEnumFieldType,
        singleOwnedFieldType,
        singleStateFieldType,
        singleVersionFieldType)
    private val multiFieldTypes = setOf<BundleCustomFieldType<*, *>>(
        multiBuildFieldType,
        multiEnumFieldType,
        multiOwnedFieldType,
        multiVersionFieldType)

    override fun getConvertersForType(type: CustomFieldType<*, *>): Iterable<CustomFieldConverter> {
        // Any non-bundle type is turned away here.
        if(type !is BundleCustomFieldType<*, *>){
            return emptyList()
        }

        return when {
            singleFieldTypes.contains(type) -> {
                (singleFieldTypes - type)
                    .map { ChangeBundleTypeConverter(type, it) }
            }
            multiFieldTypes.contains(type) -> {
                (multiFieldTypes - type).map { ChangeBundleTypeConverter(type, it) }
            }
            else -> emptyList()
        }
    }
}
