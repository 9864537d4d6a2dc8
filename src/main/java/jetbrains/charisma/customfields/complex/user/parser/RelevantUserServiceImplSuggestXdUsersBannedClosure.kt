/*
 * Exposes the banned flag of XdUser as a mutable property reference that can read or set it on any
 * user.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.core.persistent.user.XdUser

import kotlin.reflect.KMutableProperty1

internal val RelevantUserServiceImplSuggestXdUsersBannedClosure: KMutableProperty1<XdUser, Boolean> = XdUser::banned
