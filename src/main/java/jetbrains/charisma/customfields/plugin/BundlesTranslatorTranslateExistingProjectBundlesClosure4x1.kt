/*
 * Stores one bundle name given at construction and produces a filter node that matches bundles
 * whose name is exactly that value.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.fields.XdBundle

import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal class BundlesTranslatorTranslateExistingProjectBundlesClosure4x1(private val newAssigneeBundleName: String) :
    (FilteringContext, XdBundle<*>) -> XdSearchingNode {
    /**
     * Equality is exact, so a bundle whose name differs only in case or spacing is not matched.
     */
    override fun invoke(filter: FilteringContext, bundle: XdBundle<*>): XdSearchingNode =
        filter.eq(bundle.name, newAssigneeBundleName)
}
