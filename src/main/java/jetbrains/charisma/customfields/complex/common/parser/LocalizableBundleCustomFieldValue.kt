/*
 * Bundle field value for localizable fields that names each value by its presentation instead of
 * its raw name.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField

open class LocalizableBundleCustomFieldValue<T : XdLocalizableField> (
        field: T, bundle: XdFieldBundle<*>,
        matchingStart: Int, customFieldType: BundleCustomFieldType<*, *>, ignoreLocalization: Boolean
        ) : BundleCustomFieldValue<T>(field, bundle, matchingStart, customFieldType, !ignoreLocalization) {
    override fun getName(value: T) = value.getPresentation()
}
