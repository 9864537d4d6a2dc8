/*
 * Sort order for state bundle elements, built from a REST bundle, a persistent bundle or neither.
 * It passes the inherited leading and moved elements through unchanged.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle

open class StateElementsOrder(
        bundle: StateBundle? = null,
        xdBundle: XdStatesBundle? = null
) : BundleSortOrder<StateBundleElement>(bundle, xdBundle) {
    override val leading: StateBundleElement? get() = super.leading
    override val moved: StateBundleElement? get() = super.moved
}
