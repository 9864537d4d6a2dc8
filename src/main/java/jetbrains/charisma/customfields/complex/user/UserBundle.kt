/*
 * Exposes a users bundle over REST, backed by an XdUsersBundle entity. Members are stored through
 * two directed links, one for individual users and one for user groups. values returns both as a
 * single list, while aggregatedUsers reads the users of the persistent entity. updateFrom applies
 * the base bundle fields first and then both collections, and canUpdate checks UPDATE access on
 * the persistent entity.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.persistent.isAccessible
import kotlinx.dnq.query.asIterable

@RestPublic
open class UserBundle : Bundle() {

    override val xdEntity: XdUsersBundle by entityDelegate(this)

    /**
     * The delegate is kept as a field so that individuals reads and writes through the
     * childLinkUser link.
     */
    private val individualsDelegate = directed_many(this, User::class).resource(childLinkUser)

    var individuals: Collection<User> by individualsDelegate

    private val groupsDelegate = directed_many(this, UserGroup::class).resource(childLinkGroup)

    var groups: Collection<UserGroup> by groupsDelegate

    @RestInternal
    val values : List<DatabaseEntity> by readOnlyDelegate(this, CombinedBundleValues) {
        // Users come first, then groups; for example, two users and one group give three entries.
        individuals + groups
    }

    // users of the bundle's persistent entity, wrapped as REST entities
    val aggregatedUsers: List<User> by readOnlyDelegate(this, AggregatedUserBundleValues) {
        xdEntity.users.asIterable().map { XodusDatabase.wrap(User::class.java, it.entity) as User }
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Each incoming user is resolved with find(), and each group with UserGroup.updateNotNull,
        // before the collection is applied.
        applyCollection(that, UserBundleUpdateFromClosure, { it: UserBundle -> it.individuals.map { user -> user.find() as User } })
        applyCollection(that, UserBundleUpdateFromClosure3, { it: UserBundle -> it.groups.map { group -> UserGroup.updateNotNull(group) } })
    }

    /**
     * Depends on the access rights to the underlying persistent entity, not on this REST object.
     */
    override fun canUpdate(): Boolean = xdEntity.isAccessible(Operation.UPDATE)
}
