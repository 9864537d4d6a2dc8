/*
 * Sort order for enum bundle elements. Both constructor arguments default to null, and leading and
 * moved only narrow the inherited values to EnumBundleElement.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle

open class EnumElementsOrder(bundle: EnumBundle? = null, xdBundle: XdEnumFieldsBundle? = null) : BundleSortOrder<EnumBundleElement>(bundle, xdBundle) {
    override val leading: EnumBundleElement? get() = super.leading
    override val moved: EnumBundleElement? get() = super.moved
}
