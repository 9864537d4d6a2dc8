/*
 * Validates a custom field prototype's name, localized name and aliases, and throws a localized
 * constraint violation at the first rule that fails. The name is trimmed and checked for
 * duplicates and for clashes with predefined field names only when the prototype is new or its
 * name has changed, but the restricted-character check runs every time. When the locale is not the
 * default, a changed localized name is trimmed and checked against predefined names, restricted
 * characters and every other prototype's name and localized name. A changed name must also not
 * equal any other prototype's localized name. Every failure path goes through dataAccessError,
 * which never returns.
 */
package jetbrains.charisma.customfields.parser

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.installation.localizationService
import jetbrains.charisma.keyword.predefinedFieldService
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.api.customfields.NameValidationService
import jetbrains.youtrack.api.l10n.localizer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import org.apache.commons.lang.StringUtils
import org.springframework.stereotype.Service

@Service("nameValidationService")
class NameValidationServiceImpl : NameValidationService {

    /**
     * Trimmed values are written back to the entity before any later check can throw, so they stay
     * trimmed even when validation fails.
     */
    override fun checkName(prototypeEntity: Entity) {
        val fieldPrototype = prototypeEntity.toXd<XdCustomFieldPrototype>()

        if (fieldPrototype.isNew || EntityOperations.hasChanges(fieldPrototype.entity as TransientEntity, "name")) {
            // The name must be non-null here, and because it is trimmed first, "  Priority " is
            // both compared and stored as "Priority".
            fieldPrototype.name = fieldPrototype.name!!.trim()

            // another prototype (not this one) already has the same name
            val duplicateField = (XdCustomFieldPrototype.filter { it.name eq fieldPrototype.name }
                    .asSequence()
                    .filter { it != fieldPrototype }
                    .iterator().hasNext())
            if (duplicateField) {
                dataAccessError(fieldPrototype, "Resources.field_with_name_already_exists", fieldPrototype.name)
            }

            if (predefinedFieldService.isPredefinedFieldName(fieldPrototype.name)) {
                failBadName(fieldPrototype)
            }
        }

        // This check runs even when the name is unchanged, so a stored name that holds ':', '<',
        // '/' or '>' fails on every later edit of the prototype.
        if (!isValidName(fieldPrototype.name)) {
            badChar(fieldPrototype);
        }

        if (!localizationService.isDefaultLocale) {
            // These are all prototypes except this one, and the uniqueness checks below reuse
            // them.
            val allExceptThis = QueryOperations.exclude(
                    QueryOperations.queryGetAll("CustomFieldPrototype"),
                    QueryOperations.singleton(fieldPrototype.entity)
            ).asQuery(XdCustomFieldPrototype)

            if (EntityOperations.hasChanges(fieldPrototype.entity as TransientEntity, "localizedName")) {
                fieldPrototype.localizedName = fieldPrototype.localizedName?.trim()
                // A localized name that is null or trims to empty skips every localized-name
                // check.
                if (!fieldPrototype.localizedName.isNullOrEmpty()) {
                    if (predefinedFieldService.isPredefinedFieldName(fieldPrototype.localizedName)) {
                        failBadName(fieldPrototype)
                    }

                    if (!isValidName(fieldPrototype.localizedName)) {
                        badChar(fieldPrototype)
                    }

                    // A localized name may not equal another prototype's base name either, so base
                    // and localized names cannot collide in either direction.
                    val duplicateLocalizedName =allExceptThis.filter { it.name eq fieldPrototype.localizedName }.isNotEmpty()
                    if (duplicateLocalizedName) {
                        failNonUniqueLocalizedName(fieldPrototype)
                    }

                    val localizedNameDuplicate = allExceptThis.filter { it.localizedName eq fieldPrototype.localizedName }.isNotEmpty()
                    if (localizedNameDuplicate) {
                        failNonUniqueLocalizedName(fieldPrototype)
                    }
                }
            }

            // This mirrors the checks above: a changed base name may not match another prototype's
            // localized name.
            if (EntityOperations.hasChanges(fieldPrototype.entity as TransientEntity, "name")) {
                val localizedNameDuplicate = allExceptThis.filter { it.localizedName eq fieldPrototype.name }.isNotEmpty()
                if (localizedNameDuplicate) {
                    dataAccessError(fieldPrototype, "CustomFieldPrototype.You_can_t_use_name_{0}_because_it_s_used_in_other_custom_field_as_localized_name", fieldPrototype.name)
                }
            }
        }

        // AliasTokenizer splits the aliases into tokens, and each token must avoid the restricted
        // characters; the error message names the alias that failed.
        val aliases: Iterable<String> = AliasTokenizer(fieldPrototype.aliases)
        for (alias in aliases) {
            if (!isValidName(alias)) {
                dataAccessError(fieldPrototype, "CustomFieldPrototype.Character_{0}_is_not_allowed_in_a_field_alias_{1}", restrictedCharacters, alias)
            }
        }
    }

    /**
     * StringUtils.containsNone returns true for null, so a null name passes; "Fix/Version" fails
     * because of '/'.
     */
    private fun isValidName(name: String?) = StringUtils.containsNone(name, restrictedCharacters)

    /**
     * This is called only after the localized name has been checked to be non-empty, so the !!
     * cannot fail here.
     */
    private fun failNonUniqueLocalizedName(fieldPrototype: XdCustomFieldPrototype): Nothing =
        dataAccessError(fieldPrototype, "CustomFieldPrototype.Localized_name_{0}_should_be_unique", fieldPrototype.localizedName!!)

    private fun failBadName(fieldPrototype: XdCustomFieldPrototype): Nothing =
        dataAccessError(fieldPrototype, "CustomFieldPrototype.You_can_t_use_name_{0}_for_custom_field_as_it_is_already_used_for_predefined_field", fieldPrototype.localizedName ?: fieldPrototype.name);

    private fun badChar(fieldPrototype: XdCustomFieldPrototype): Nothing =
        dataAccessError(fieldPrototype, "CustomFieldPrototype.Character_{0}_is_not_allowed_in_a_field_name", restrictedCharacters)

    /**
     * The Nothing return type lets callers such as badChar end a branch; the message is localized
     * with its params before it is wrapped in the validation exception.
     */
    private fun dataAccessError(entity: XdEntity, messageId: String, vararg params: Any?): Nothing {
        val s = localizer.localizedMsg(messageId, *params)
        throw ConstraintsValidationException(UserConstraintValidationException(s, entity.entity) as DataIntegrityViolationException)
    }

    companion object {
        /**
         * Each character is tested on its own, not the string as a substring.
         */
        const val restrictedCharacters = ":</>"
    }
}
