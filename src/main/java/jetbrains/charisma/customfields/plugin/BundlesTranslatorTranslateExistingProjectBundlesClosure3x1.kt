/*
 * Captures a target name and, when invoked, yields a filter node selecting bundles of any element
 * type whose name equals it.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.fields.XdBundle

import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal class BundlesTranslatorTranslateExistingProjectBundlesClosure3x1(private val newName: String) : (FilteringContext, XdBundle<*>) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, bundle: XdBundle<*>) = filter.eq(bundle.name, newName)
}
