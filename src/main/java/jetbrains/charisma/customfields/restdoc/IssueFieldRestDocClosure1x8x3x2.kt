/*
 * Zero-argument function object that returns the UserGroup class on each call, typed as KClass of
 * UserGroup.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.persistent.security.UserGroup
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KClass

internal object IssueFieldRestDocClosure1x8x3x2 : Lambda<KClass<UserGroup>>(0), (() -> KClass<UserGroup>) {
    override fun invoke() = UserGroup::class
}
