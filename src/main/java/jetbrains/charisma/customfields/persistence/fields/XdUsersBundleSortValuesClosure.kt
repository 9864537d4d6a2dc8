/*
 * Exposes XdUser's fullName as a mutable String property reference.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlin.reflect.KMutableProperty1

internal val XdUsersBundleSortValuesClosure: KMutableProperty1<XdUser, String> get() = XdUser::fullName
