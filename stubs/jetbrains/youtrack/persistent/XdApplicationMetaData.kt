// Stand-in for the host's application settings entity (jetbrains.youtrack.persistent): one entity with the
// server locale, time zone, default date format and the "set-up complete" flag. The companion gives the locale.
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdStringProp
import org.joda.time.DateTimeZone
import java.util.Locale

class XdApplicationMetaData(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdApplicationMetaData>("ApplicationMetaData", LegacyStoreContainer) {
        /** The settings entity, created on first use. */
        fun get(): XdApplicationMetaData = all().firstOrNull() ?: new { }

        /** The server locale (English unless set). */
        val locale: Locale get() = all().firstOrNull()?.serverLocale ?: Locale.ENGLISH

        @JvmName("locale")
        fun getLocale(): Locale = locale
    }

    var localeTag by xdStringProp()
    var timezoneId by xdStringProp()
    var defaultDateFieldFormat by xdStringProp()
    var setupComplete by xdBooleanProp()

    val serverLocale: Locale get() = localeTag?.let { Locale.forLanguageTag(it) } ?: Locale.ENGLISH
    val timezone: DateTimeZone get() = timezoneId?.let { DateTimeZone.forID(it) } ?: DateTimeZone.UTC
}
