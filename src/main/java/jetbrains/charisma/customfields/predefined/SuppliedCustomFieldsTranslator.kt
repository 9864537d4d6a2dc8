/*
 * Updates custom field prototypes' localized names and aliases when the locale is switched. Each
 * supplied field that has a prototype either gets recorded as a name conflict or has its aliases
 * and translated name written. Switching to the default locale then clears every prototype's
 * localized name. Any conflicts end the run with one LogicException listing them. Because the
 * exception is thrown after the loop, fields without conflicts are already updated when it is
 * raised.
 */
package jetbrains.charisma.customfields.predefined

import java.util.HashSet
import java.util.Locale
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.installation.localizationService
import jetbrains.mps.internationalization.runtime.LocaleUtil
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.youtrack.api.l10n.ITranslator
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("suppliedFieldsTranslator")
class SuppliedCustomFieldsTranslator : ITranslator {
    @Autowired
    lateinit var baseSuppliedFields: List<BaseSuppliedField>

    override fun toLocale(fromLocale: Locale, locale: Locale) {
        localizationService.setTranslationStatus("Processing custom fields.")
        val defaultLocale = localizationService.isDefaultLocale(locale)
        val existingNames = HashSet<String>()
        for (baseSuppliedField in baseSuppliedFields) {
            val fieldName = baseSuppliedField.getFieldName(locale)
            val defaultFieldName = baseSuppliedField.getFieldName(LocaleUtil.DEFAULT_LOCALE)
            // Supplied fields without a prototype are skipped entirely.
            baseSuppliedField.prototypeNullable?.also { prototype ->
                if (!defaultLocale && fieldName != defaultFieldName &&
                    XdCustomFieldPrototype.query(XdCustomFieldPrototype::name eq fieldName).isNotEmpty
                ) {
                    // A conflict exists when the translated name differs from the default-locale
                    // name and some prototype is already named with the translated name. A
                    // conflicting field keeps its previous aliases and localized name.
                    existingNames.add(fieldName)
                } else {
                    // Aliases are replaced only when a non-empty string is supplied. Null or empty
                    // leaves the existing aliases in place.
                    baseSuppliedField.getAliases(locale)?.let { aliases ->
                        if (aliases.isNotEmpty()) {
                            prototype.aliases = aliases
                        }
                    }
                    // In the default locale, localized names are not set here because they are
                    // cleared below.
                    if (!defaultLocale)
                        prototype.localizedName = fieldName
                }

            }
        }
        if (defaultLocale) {
            // Clears the localized name of every prototype, not just those of the supplied fields.
            XdCustomFieldPrototype.all().asSequence().forEach { it.localizedName = null }
        }
        if (existingNames.isNotEmpty())
            throw LogicException(Localization.cantTranslate() + existingNames.joinToString(", "))
    }

    override fun getOrdinal(): Int = 50
}
