/*
 * Filters users for the suggestion closure: a user passes only if not the current user, guest,
 * banned, already relevant or already yielded, and every container's provider reports it
 * accessible.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.core.persistent.user.XdUser

internal class RelevantUserServiceImplSuggestXdUsersClosure1x2(private val owner: RelevantUserServiceImplSuggestXdUsersClosure, private val yieldedAdditionalUsers: Set<XdUser>) : (XdUser) -> Boolean {

    override fun invoke(user: XdUser): Boolean {
        return user != owner.currentUser &&
                user != owner.guest &&
                !owner.banned.contains(user.entityId) &&
                !owner.relevantUsers.contains(user) &&
                (!yieldedAdditionalUsers.contains(user)) &&
                owner.containers.all { owner.impl.getProvider(it).isAccessible(it, user) }
    }

}
