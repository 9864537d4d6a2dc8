/*
 * Sort order for build bundles; it only narrows the moved and leading elements of the base order
 * to BuildBundleElement and takes their values from the base class.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle

open class BuildElementsOrder(bundle: BuildBundle? = null, xdBundle: XdBuildsBundle? = null): BundleSortOrder<BuildBundleElement>(bundle, xdBundle) {
    override val moved: BuildBundleElement?
        get() = super.moved

    override val leading: BuildBundleElement?
        get() = super.leading
}
