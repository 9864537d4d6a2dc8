/*
 * A singleton no-argument function that returns the UserGroup class reference, typed exactly so
 * callers need no cast.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.persistent.security.UserGroup
import kotlin.reflect.KClass

internal object IssueFieldRestDocClosure1x14x3x2 : () -> KClass<UserGroup> {
    override fun invoke(): KClass<UserGroup> = UserGroup::class
}
