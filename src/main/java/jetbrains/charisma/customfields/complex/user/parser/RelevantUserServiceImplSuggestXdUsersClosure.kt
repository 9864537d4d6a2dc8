package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.userFilterService
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery

internal class RelevantUserServiceImplSuggestXdUsersClosure(val impl: RelevantUserServiceImpl,
                                                            val relevantUsers: Set<XdUser>,
                                                            val trimmed: String,
                                                            val additionalUsers: Iterable<XdUser>,
                                                            val currentUser: XdUser,
                                                            val guest: XdUser,
                                                            val banned: EntityIdSet,
                                                            val containers: Iterable<XdUser>) : suspend SequenceScope<XdUser>.() -> Unit {

  // Yields relevant users, then the logged-in user if it matches, then additional users, then prefix-tree matches
  override suspend fun invoke(scope: SequenceScope<XdUser>) {
    relevantUsers
      .sortedBy { it.fullName }
      .let {
        scope.yieldAll(it)
      }

    when {
      xdLoggedInUser.login.contains(trimmed, true) || xdLoggedInUser.fullName.contains(trimmed, true) -> {
        scope.yield(xdLoggedInUser)
      }
    }

    val yieldedAdditionalUsers = mutableSetOf<XdUser>()

    for (user in additionalUsers) {
      scope.yield(user)
      yieldedAdditionalUsers.add(user)
    }


    userFilterService
      .searchInPrefixTree(trimmed, RelevantUserServiceImplSuggestXdUsersClosure1x2(this, yieldedAdditionalUsers))
      .asQuery(XdUser)
      .asIterable()
      .let { scope.yieldAll(it) }
  }
}
