/*
 * Defines the localized "archived" keyword for version group searches. It matches issues whose
 * version field holds at least one value and only archived versions. filter() expresses this as a
 * database query, while matchesIssue() checks one loaded issue. The companion adds or removes the
 * keyword per locale under CUSTOM_VERSION_GROUP.
 */
package jetbrains.charisma.customfields.complex.version.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.version.VersionType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.NullableFieldValue
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.persistent.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import java.util.Locale

open class GroupArchivedFieldValue(name: String,
                                   description: String,
                                   shouldSuggest: Boolean) :
        NullableFieldValue<XdProjectVersion>(
                null,
                name,
                description,
                0,
                shouldSuggest
        ), GroupVersionField {

    // Issues with at least one value in the field and no value that is not archived
    override fun filter(prototype: XdCustomFieldPrototype): XdQuery<XdIssue> {
        // Matches issues that have a version with archived false, or no value in the field at all.
        val falseNode = LinksEqualDecorator(prototype.id, XdProjectVersion::archived eq false, XdProjectVersion.entityType) or
                LinkEqual(prototype.id, null)
        // Versions with archived unset also count as not archived.
        val nullNode = LinksEqualDecorator(prototype.id, XdProjectVersion::archived eq null, XdProjectVersion.entityType)
        // Removing both groups from all issues leaves only non-empty value sets in which every
        // version has archived true.
        return XdIssue.all().exclude(XdIssue.query(falseNode or nullNode))
    }

    override fun matchesIssue(prototype: XdCustomFieldPrototype, issue: XdIssue): Boolean {
        val values = prototype.getValues(issue)
        // any() rejects an empty field. For example, values [archived, not archived] give false,
        // and [archived, archived] give true.
        return values.any() && values.all { (it as XdProjectVersion).archived }
    }

    override fun isUnintersectable(): Boolean = true

    companion object {
        fun getArchivedInLocale(locale: Locale): String {
            return localizer.getMsgInLocale(Localization.archived, locale)
        }

        fun installInLocale(
                installer: XdEntityKeywordInstaller<in XdProjectVersion, BaseFieldValue<XdProjectVersion>>,
                locale: Locale,
                shouldSuggest: Boolean) {

            val archivedInLocale = getArchivedInLocale(locale)
            // The localized word serves both as the keyword text and as the value's name.
            installer.add(
                    VersionType.CUSTOM_VERSION_GROUP, archivedInLocale,
                    GroupArchivedFieldValue(
                            archivedInLocale,
                            Localization.version(locale),
                            shouldSuggest
                    )
            )
        }

        fun uninstallInLocale(installer: XdEntityKeywordInstaller<in XdProjectVersion, BaseFieldValue<XdProjectVersion>>, locale: Locale) {
            // The predicate removes only GroupArchivedFieldValue entries under this keyword, so
            // other values registered with the same text remain.
            installer.remove(
                    VersionType.CUSTOM_VERSION_GROUP, getArchivedInLocale(locale),
                    IPredicate { it is GroupArchivedFieldValue }
            )
        }
    }
}
