/*
 * Builds user suggestions for the trimmed search text as a lazily evaluated sequence body. It
 * combines the given relevant users, the logged-in user, caller-supplied additional users and a
 * prefix-tree search from the user filter service. The additional users are collected into a set
 * as they are yielded, and that set goes with this closure into the prefix-tree filter object.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.userFilterService
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery

internal class RelevantUserServiceImplSuggestXdUsersClosure(val impl: RelevantUserServiceImpl,
                                                            val relevantUsers: Set<XdUser>,
                                                            val trimmed: String,
                                                            val additionalUsers: Iterable<XdUser>?,
                                                            val currentUser: XdUser,
                                                            val guest: XdUser,
                                                            val banned: EntityIdSet,
                                                            val containers: Iterable<XdEntity>) {

  // Yields relevant users, then the logged-in user if it matches, then additional users, then prefix-tree matches
  suspend fun SequenceScope<XdUser>.invoke() {
    relevantUsers
      .sortedBy { it.fullName }
      .let {
        yieldAll(it)
      }

    when {
      // The substring test ignores case, so an empty trimmed text matches the logged-in user.
      xdLoggedInUser.login.contains(trimmed, true) || xdLoggedInUser.fullName.contains(trimmed, true) -> {
        yield(xdLoggedInUser)
      }
    }

    val yieldedAdditionalUsers = mutableSetOf<XdUser>()

    // A null list yields nothing and leaves the set empty.
    for (user in additionalUsers ?: emptyList()) {
      yield(user)
      yieldedAdditionalUsers.add(user)
    }


    // The set is complete here because the loop above has already finished.
    userFilterService
      .searchInPrefixTree(trimmed, RelevantUserServiceImplSuggestXdUsersClosure1x2(this@RelevantUserServiceImplSuggestXdUsersClosure, yieldedAdditionalUsers))
      .asQuery(XdUser)
      .asIterable()
      .let { yieldAll(it) }
  }
}
