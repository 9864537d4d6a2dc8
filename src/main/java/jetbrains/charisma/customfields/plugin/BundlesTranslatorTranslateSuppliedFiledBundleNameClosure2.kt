/*
 * Captures a name and builds a filter node selecting field bundles, a narrower bundle type, whose
 * name equals the captured value.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle

import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal class BundlesTranslatorTranslateSuppliedFiledBundleNameClosure2(private val oldName: String) :
    (FilteringContext, XdFieldBundle<*>) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, bundle: XdFieldBundle<*>) = filter.eq(bundle.name, oldName)
}
