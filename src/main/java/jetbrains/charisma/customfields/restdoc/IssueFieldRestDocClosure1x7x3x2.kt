/*
 * Zero-argument function object that returns the User class on each call, typed as KClass of User.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.persistence.user.User
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KClass

internal object IssueFieldRestDocClosure1x7x3x2 : Lambda<KClass<User>>(0), (() -> KClass<User>) {
    override fun invoke() = User::class
}
