/*
 * Property reference that maps a user to its groups field.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.youtrack.core.persistent.user.XdUser

internal val GroupFieldValueFilterOptimizedClosure = XdUser::groups
