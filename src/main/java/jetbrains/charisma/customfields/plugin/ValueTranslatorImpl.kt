/*
 * Turns parsed search-query values into display text for a target locale. translateValue branches
 * on the value's runtime type, and each branch gets its text from one source: the localizer, a
 * supplied field, a translatable enum, an issue link prototype or the star service. Null means no
 * translation applies. Several lookups find their match by comparing the value against text in the
 * default locale or the source locale, and only then render the target locale.
 */
package jetbrains.charisma.customfields.plugin

import java.util.Locale
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldNode
import jetbrains.charisma.customfields.complex.common.parser.GroupArchivedFieldValue
import jetbrains.charisma.customfields.complex.common.parser.LocalizableBundleCustomFieldValue
import jetbrains.charisma.customfields.complex.group.parser.GroupFieldValue
import jetbrains.charisma.customfields.complex.state.parser.GroupStateFieldValue
import jetbrains.charisma.customfields.complex.version.parser.GroupReleasedFieldValue
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField
import jetbrains.charisma.customfields.predefined.BaseSuppliedField
import jetbrains.charisma.installation.localizationService
import jetbrains.charisma.links.LinkTypeField
import jetbrains.charisma.links.LinkTypeFieldNode
import jetbrains.charisma.links.persistent.LinkDirection
import jetbrains.charisma.links.persistent.SuppliedIssueLink
import jetbrains.charisma.parser.filter.TagFieldValue
import jetbrains.charisma.parser.filter.UntaggedFieldValue
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.mps.internationalization.runtime.LocaleUtil
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.l10n.TranslatableEnum
import jetbrains.youtrack.api.l10n.YouTrackLocalizer
import jetbrains.youtrack.api.parser.IMyFieldValue
import jetbrains.youtrack.api.search.ValueTranslator
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ValueTranslatorImpl : ValueTranslator {
    @Autowired
    lateinit var baseSuppliedFields: List<BaseSuppliedField>

    /**
     * The localizer is looked up from ServiceLocator on every access rather than injected, so each
     * call asks the locator again.
     */
    val localizer: YouTrackLocalizer
        get() = ServiceLocator.getBean("localizer") as YouTrackLocalizer


    override fun translateValue(
        value: Any,
        valueIdentifier: String?,
        fromLocale: Locale,
        locale: Locale,
        translatableEnums: Iterable<TranslatableEnum>
    ): String? {
        // Branches are tried top to bottom, and the first type that matches decides the result. A
        // TagFieldValue whose identifier is not the star name reaches the final return and yields
        // null.
        when (value) {
            is LocalizableBundleCustomFieldValue<*> ->
                return tryFindTranslationForEnumOrState(
                    (value.fieldValue as XdLocalizableField).name,
                    locale,
                    translatableEnums
                )
            is IMyFieldValue<*> -> return localizer.getMsgInLocale("youtrack.single_user_field_type.me", locale)
            is CustomFieldNode -> {
                // The field is matched by its prototype name against supplied-field names in the
                // default locale. A field that is not supplied yields null.
                val fieldName = value.field.prototype.name
                val suppliedField = getSuppliedFieldByName(fieldName)
                return suppliedField?.getFieldName(locale)
            }
            is GroupFieldValue -> {
                val group = value.fieldValue as XdUserGroup
                // Only the all-users group gets a translated name. Every other group yields null.
                return if (group.allUsersGroup) localizer.getMsgInLocale("youtrack.group.all_users_name", locale) else null
            }
            is EmptyCustomFieldValue -> return translateEmptyCustomFieldValue(valueIdentifier, locale)
            is GroupStateFieldValue -> return if (value.isUnresolved) GroupStateFieldValue.getUnresolvedInLocale(
                    locale
                ) else GroupStateFieldValue.getResolvedInLocale(locale)
            is GroupReleasedFieldValue -> return GroupReleasedFieldValue.getReleasedInLocale(locale)
            is GroupArchivedFieldValue -> return localizer.getMsgInLocale(Localization.archived, locale)
            is LinkTypeFieldNode -> return translateIssueLinkType(value.field, locale)
            is UntaggedFieldValue ->
                return if (localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.no_tag", fromLocale) == valueIdentifier) {
                    // If the identifier equals the no-tag text in the source locale, the same key
                    // is rendered in the target locale. Any other identifier becomes the untagged
                    // message.
                    localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.no_tag", locale)
                } else {
                    localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.untagged", locale)
                }
            is TagFieldValue -> {
                // The comparison ignores case, so any casing of the star name is translated to the
                // localized star name.
                if (starService.starName.equals(valueIdentifier, ignoreCase = true))
                    return starService.getStarNameInLocale(locale)
            }
        }

        return null
    }

    /**
     * Finds the first supplied field whose empty-field text equals the identifier, ignoring case,
     * and returns that text in the target locale. A null identifier, or one that matches no field,
     * yields null.
     */
    private fun translateEmptyCustomFieldValue(value: String?, locale: Locale) =
        baseSuppliedFields.firstOrNull { value != null && value.equals(it.emptyFieldText, ignoreCase = true) }
            ?.getEmptyFieldTextInLocale(locale)

    private fun tryFindTranslationForEnumOrState(
        enumValue: String?,
        locale: Locale,
        translatableEnums: Iterable<TranslatableEnum>
    ): String? {
        // Matches the enum by its default-locale presentation, ignoring case, and then returns the
        // same enum's presentation in the requested locale.
        return translatableEnums
            .firstOrNull { it.presentation(LocaleUtil.DEFAULT_LOCALE).equals(enumValue!!, ignoreCase = true) }
            ?.presentation(locale)
    }

    private fun translateIssueLinkType(link: LinkTypeField, locale: Locale): String? {
        val prototype = link.link.prototype.toXd<XdIssueLinkPrototype>()
        if (prototype.isTranslatable) {
            // Every direction except INWARD counts as outward, so the source-to-target wording is
            // used for it.
            val outward = link.link.direction != LinkDirection.INWARD
            // For the default locale the prototype's stored texts are returned directly. Other
            // locales take their messages from SuppliedIssueLink, looked up by the prototype name.
            return if (localizationService.isDefaultLocale(locale)) {
                if (outward) prototype.sourceToTarget else prototype.targetToSource
            } else {
                val linkPrototypeMessages = SuppliedIssueLink.getByName(prototype.name)
                if (outward) linkPrototypeMessages.getSourceToTarget(locale) else linkPrototypeMessages.getTargetToSource(
                    locale
                )
            }
        }
        // Link types that are not translatable yield null.
        return null
    }

    private fun getSuppliedFieldByName(fieldName: String): BaseSuppliedField? {
        // Unlike the empty-text and enum lookups, this name comparison is case-sensitive.
        return baseSuppliedFields.firstOrNull { it.getFieldName(LocaleUtil.DEFAULT_LOCALE) == fieldName }
    }
}
