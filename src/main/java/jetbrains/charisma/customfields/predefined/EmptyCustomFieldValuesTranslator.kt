/*
 * Rewrites stored empty-value texts of predefined fields to the target locale. For each injected
 * field, the server-locale text is the old value and the target-locale text is the new one. The
 * text is replaced on the prototype defaults and on each project field built from that prototype.
 * Replacement happens only where the stored text still equals the old value, so edited texts stay.
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale

import jetbrains.charisma.installation.getLocalizationService
import jetbrains.youtrack.api.l10n.ITranslator

import kotlinx.dnq.query.asSequence

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("emptyFieldValuesTranslator")
class EmptyCustomFieldValuesTranslator : ITranslator {
    companion object : KLogging()

    @Autowired
    lateinit var baseSuppliedFields: List<BaseSuppliedField>

    override fun toLocale(fromLocale: Locale, locale: Locale) {
        getLocalizationService().setTranslationStatus("Processing empty field values")

        for (field in baseSuppliedFields) {
            // Creates and configures the prototype if it is missing.
            val prototype = field.prototype

            val defaultEmptyValue = field.emptyFieldText
            val emptyValue = field.getEmptyFieldTextInLocale(locale)
            logger.info("Translating empty value for suppliedField ${field.fieldName} from '$defaultEmptyValue' to '$emptyValue'")

            if(prototype.defaults.nullValueText == defaultEmptyValue) {
                prototype.defaults.nullValueText = emptyValue
            }

            var count = 0
            logger.info("Translating project custom fields for supplied field ${field.fieldName}...")
            prototype.instances.asSequence().forEach {
                if (it.nullValueText == defaultEmptyValue) {
                    it.nullValueText = emptyValue
                }
                // Counts every project field visited, changed or not.
                count++
            }
            logger.info("Successfully processed $count PCF of ${field.fieldName}")
        }
    }

    override fun getOrdinal(): Int {
        return 50
    }
}
