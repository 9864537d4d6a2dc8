/*
 * Exposes the banned flag of XdUser as a mutable property reference.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlin.reflect.KMutableProperty1

internal val XdUsersBundleGetSortedUsersClosure: KMutableProperty1<XdUser, Boolean> get() = XdUser::banned
