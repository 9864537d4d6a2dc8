/*
 * In the default locale, clears every stored localized name, first on custom field prototypes and
 * then on localizable fields. In any other locale it changes nothing, but it still marks itself
 * applied.
 */
package jetbrains.charisma.customfields.refactoring

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField
import jetbrains.charisma.installation.localizationService
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.refactoring.XdRefactoring

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query

class RefactoringClearLocalizedNameInDefaultLocale : XdRefactoring() {
    override fun apply() {
        if (localizationService.isDefaultLocale) {
            XdCustomFieldPrototype.query(XdCustomFieldPrototype::localizedName ne null).asSequence().forEach { customFieldPrototypeUpdate ->
                customFieldPrototypeUpdate.localizedName = null
            }
            // Flushes the prototype changes before the second query runs over localizable fields.
            flush()
            XdLocalizableField.query(XdLocalizableField::localizedName ne null).asSequence().forEach { customFieldPrototypeUpdate ->
                customFieldPrototypeUpdate.localizedName = null
            }
        }
        // Reached outside the default locale too, so the refactoring is recorded as applied there
        // without having cleared anything.
        markApplied()
    }
}
