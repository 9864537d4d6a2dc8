/*
 * Gives the present user's profile time zone, or the application-wide time zone when no user is
 * present, for rendering dates.
 */
@file:JvmName("AbstractDateValueRendererKt")

package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.persistence.user.CurrentUserProvider
import jetbrains.charisma.persistent.xdApplicationMetaData
import org.joda.time.DateTimeZone

val CurrentUserProvider.timeZone: DateTimeZone
    get() = if (isPresent) generalProfile.timeZone else xdApplicationMetaData.timezone
