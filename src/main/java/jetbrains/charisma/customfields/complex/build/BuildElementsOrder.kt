package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle

open class BuildElementsOrder(bundle: BuildBundle? = null, xdBundle: XdBuildsBundle? = null): BundleSortOrder<BuildBundleElement>(bundle, xdBundle) {
    override fun getMoved(): BuildBundleElement? {
        return super.getMoved()
    }

    override fun getLeading(): BuildBundleElement? {
        return super.getLeading()
    }
}
