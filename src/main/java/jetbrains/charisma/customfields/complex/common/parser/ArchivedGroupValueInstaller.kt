/*
 * Supplies a localized GroupArchivedFieldValue built from the translated archived message for each
 * locale. It registers under archivedGroupValueTreeKey and reinstalls the value when the locale
 * changes.
 */
package jetbrains.charisma.customfields.complex.common.parser

import java.util.Locale
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.keyword.LocalizedValueInstaller
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import org.springframework.stereotype.Component

@Component
open class ArchivedGroupValueInstaller : LocalizedValueInstaller<XdField, GroupArchivedFieldValue>(archivedGroupValueTreeKey), IPrefixTreeInstaller, ITranslator {

    override fun createValue(locale: Locale, shouldSuggest: Boolean): GroupArchivedFieldValue {
        // The message translated into the requested locale serves as both the first and the second
        // constructor argument.
        val option = localizer.getMsgInLocale(getKey(), locale)
        return GroupArchivedFieldValue(option, option, shouldSuggest)
    }

    override fun getOrdinal(): Int = 200

    override fun getKey(): String {
        return Localization.archived
    }

    /**
     * Drops the value installed for the old locale before installing one for the new locale, and
     * skips removal when fromLocale is null.
     */
    override fun toLocale(fromLocale: Locale?, tolocale: Locale) {
        if (fromLocale != null) {
            uninstall(fromLocale)
        }
        install(tolocale)
    }
}
