/*
 * Holds a fixed string and builds a filter node requiring the filtered field's name to equal that
 * string.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.fields.XdField

import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal class BundlesTranslatorToLocaleClosure2x1(
    private val noSubsystem: String
) : (FilteringContext, XdField) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, field: XdField) = filter.eq(field.name, noSubsystem)
}
