// Stand-in for the host's service accessors in jetbrains.charisma.persistent: the current user provider,
// application settings, issue permissions, license limits.
package jetbrains.charisma.persistent

import jetbrains.charisma.persistence.user.CurrentUserProvider
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdApplicationMetaData
import kotlinx.dnq.query.asSequence

val currentUser: CurrentUserProvider = CurrentUserProvider()

/** The application settings entity (created on first use). */
val xdApplicationMetaData: XdApplicationMetaData get() = XdApplicationMetaData.get()

/** Issue permission helpers; see jetbrains.charisma.persistence.security.excludeDraftsAndDeleted. */
object Permissions

val permissions: Permissions = Permissions

class LicenseLimitationProvider {
    /** Users counted by the license: not banned, not system, not service, not the guest. */
    val userCountForLicenseCheck: Int
        get() = XdUser.all().asSequence().count { !it.banned && !it.isSystem && !it.isService && !it.isGuest }
}

val licenseLimitationProvider = LicenseLimitationProvider()
