/*
 * Stateless filter closure matching fields whose name equals the localized message for the
 * youtrack.supplied_field.no_subsystem key.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.youtrack.api.l10n.localizer

import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal object BundlesTranslatorToLocaleClosure2x2 : (FilteringContext, XdField) -> XdSearchingNode {
    /**
     * The message is looked up inside invoke rather than stored, so every call asks the localizer
     * again.
     */
    override fun invoke(filter: FilteringContext, field: XdField): XdSearchingNode =
        filter.eq(field.name, localizer.localizedMsg("youtrack.supplied_field.no_subsystem"))
}
