package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle

open class EnumElementsOrder(bundle: EnumBundle? = null, xdBundle: XdEnumFieldsBundle? = null) : BundleSortOrder<EnumBundleElement>(bundle, xdBundle) {
    override fun getLeading(): EnumBundleElement? = super.getLeading()
    override fun getMoved(): EnumBundleElement? = super.getMoved()
}
