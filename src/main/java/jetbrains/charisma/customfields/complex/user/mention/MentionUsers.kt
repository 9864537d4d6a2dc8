/*
 * Carries a mention request and its reply: the client sets issues or containers, and
 * MentionUserResource fills users with the suggestions.
 */
package jetbrains.charisma.customfields.complex.user.mention

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class MentionUsers : SingletonEntity() {
    open val issues by nullableDelegate<List<Issue>>()
    open val containers by nullableDelegate<List<DatabaseEntity>>()
    open var users by delegate<Collection<User>>()
}
