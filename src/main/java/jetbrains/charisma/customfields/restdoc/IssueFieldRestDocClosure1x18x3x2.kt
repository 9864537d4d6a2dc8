/*
 * Parameterless function object returning User's KClass on every call, holding no state.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.persistence.user.User
import kotlin.reflect.KClass

object IssueFieldRestDocClosure1x18x3x2: ()-> KClass<User> {
    override fun invoke(): KClass<User> = User::class
}
