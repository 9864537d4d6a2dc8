/*
 * Stateless filter closure over bundle-backed project custom fields that keeps only those whose
 * bundle reference is set, via a not-equal-to-null condition.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField

import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal object BundlesTranslatorTranslateExistingProjectBundlesClosure2 : (FilteringContext, XdBundleProjectCustomField) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, field: XdBundleProjectCustomField) =
        filter.ne(field.bundle, null)
}
