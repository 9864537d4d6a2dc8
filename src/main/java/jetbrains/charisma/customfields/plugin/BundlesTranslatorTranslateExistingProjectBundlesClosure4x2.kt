/*
 * Stores one name given at construction and produces a filter node matching only user bundles
 * whose name equals that value.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle

import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal class BundlesTranslatorTranslateExistingProjectBundlesClosure4x2(private val oldAssigneeBundleName: String) :
    (FilteringContext, XdUsersBundle) -> XdSearchingNode {
    /**
     * The parameter type limits this closure to user bundles, unlike the sibling closures that
     * accept any bundle.
     */
    override fun invoke(filter: FilteringContext, bundle: XdUsersBundle): XdSearchingNode =
        filter.eq(bundle.name, oldAssigneeBundleName)
}
