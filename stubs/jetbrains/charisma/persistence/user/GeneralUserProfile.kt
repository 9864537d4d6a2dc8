// Stand-in for the host's general user profile (jetbrains.charisma.persistence.user): the user's time zone and
// date format, stored on the user entity ("timeZoneId", "dateFieldFormat"); unset ones fall back to the server's.
package jetbrains.charisma.persistence.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.persistent.XdApplicationMetaData
import org.joda.time.DateTimeZone

class GeneralUserProfile(val user: Entity) {
    val timeZone: DateTimeZone
        get() = (user.getProperty("timeZoneId") as String?)?.let { DateTimeZone.forID(it) } ?: XdApplicationMetaData.get().timezone

    val dateFieldFormat: String?
        get() = user.getProperty("dateFieldFormat") as String? ?: XdApplicationMetaData.get().defaultDateFieldFormat
}
