/*
 * Sort order for version elements, with both constructor arguments defaulting to null. The leading
 * and moved overrides return the inherited values unchanged, so ordering behaves as in
 * BundleSortOrder.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle

open class VersionElementsOrder(bundle: VersionBundle? = null,
                                xdBundle: XdProjectVersionsBundle? = null)
    : BundleSortOrder<VersionBundleElement>(bundle, xdBundle) {

    override val leading: VersionBundleElement?
        get() = super.leading

    override val moved: VersionBundleElement?
        get() = super.moved
}
