/*
 * Defines a search keyword that matches issues whose version field holds at least one released
 * version. The companion object adds and removes the keyword in the keyword installer under a
 * localized name. ParserSingleVersionField passes any GroupField value to this class's filter and
 * matchesIssue.
 */
package jetbrains.charisma.customfields.complex.version.parser

import java.util.Locale

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.GroupField
import jetbrains.charisma.customfields.complex.version.versionGroupTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.NullableFieldValue
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.PropertyEqual
import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.query.query
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName

open class GroupReleasedFieldValue(name : String, description : String, shouldSuggest: Boolean) : NullableFieldValue<XdProjectVersion>(null, name, description, 0, shouldSuggest), GroupField {
    override fun isUnintersectable() = true
    /**
     * Builds the query on the database side: the link named by the prototype id must point to a
     * version entity whose released property, under its stored database name, equals true.
     */
    override fun filter(prototype: XdCustomFieldPrototype) = XdIssue.query(LinksEqualDecorator(prototype.id, PropertyEqual(XdProjectVersion::released.getDBName(XdProjectVersion::class.entityType), true), XdProjectVersion.entityType))
    /**
     * In-memory counterpart of filter: true when any value of the field on the issue is a released
     * version, and false for an issue with no values.
     */
    override fun matchesIssue(prototype: XdCustomFieldPrototype, issue: XdIssue): Boolean = prototype.getValues(issue).any { p -> (p as XdProjectVersion).released }

    companion object {
        fun getReleasedInLocale(locale: Locale): String = Localization.released(locale)

        fun installInLocale(installer: XdEntityKeywordInstaller<in XdProjectVersion, BaseFieldValue<XdProjectVersion>>, locale: Locale, shouldSuggest: Boolean) {
            val name = getReleasedInLocale(locale)
            val description = Localization.version(locale)
            // Registered under the version group key with the localized word for released as its
            // name, so each installed locale gets its own keyword.
            installer.add(versionGroupTreeKey, name, GroupReleasedFieldValue(name, description, shouldSuggest))
        }

        fun uninstallInLocale(installer: XdEntityKeywordInstaller<in XdProjectVersion, BaseFieldValue<XdProjectVersion>>, locale: Locale) {
            // The predicate removes only instances of this class, so other keywords registered
            // under the same localized name stay in place.
            installer.remove(versionGroupTreeKey, GroupReleasedFieldValue.getReleasedInLocale(locale), { it is GroupReleasedFieldValue })
        }
    }
}
