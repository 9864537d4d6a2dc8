/*
 * Specializes the bundle sort order to owned-bundle elements, accepting either a bundle object or
 * its persistent entity, both optional.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle

open class OwnedElementsOrder(bundle: OwnedBundle?  = null,
                                          xdBundle: XdOwnedFieldBundle? = null) :
        BundleSortOrder<OwnedBundleElement>(bundle, xdBundle) {
    /**
     * Both getters return the superclass values unchanged.
     */
    override val leading: OwnedBundleElement?
        get() = super.leading

    override val moved: OwnedBundleElement?
        get() = super.moved
}
