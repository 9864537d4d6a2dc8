/*
 * Turns a user group sent in a request into a stored group, and picks a string that identifies it.
 * Both methods adapt the incoming value to UserGroup and check its fields in the same order: id,
 * then ring id, then name.
 */
package jetbrains.charisma.customfields.complex.group

import javax.ws.rs.BadRequestException

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.common.EntityIssueCustomField
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlin.reflect.KClass

interface GroupIssueCustomField : EntityIssueCustomField<UserGroup> {
    override val valueClass: KClass<UserGroup>
        get() = UserGroup::class

    override fun findDatabaseEntity(value: DatabaseEntity): UserGroup? {

        val group = (value as POJO).adapt(this.valueClass.java)
        return when {
            // An id wins even when ring id or name are also given, and the parent interface does
            // the lookup.
            value.provides(UserGroup::id) -> super.findDatabaseEntity(value)
            group.provides(UserGroup::ringId) -> UserGroup.fromRing(group)
            else -> {
                // Neither id nor ring id given: look the group up by its name
                val xdGroup = XdUserGroup.find(group.name!!)
                // A missing name, or a name with no matching group, fails at the !! operators
                // instead of returning null.
                XodusDatabase.wrap(UserGroup::class.java, xdGroup!!.entity)
            }
        }
    }

    override fun tryGetIdentificator(value: DatabaseEntity): String {
        val group = (value as POJO).adapt(this.valueClass.java)

        return when {
            value.provides(DatabaseEntity::id) -> value.id
            // Ring id and name count only when provided and non-null. Otherwise the next case is
            // tried, and when none is left a BadRequestException is thrown.
            value.provides(UserGroup::ringId) && group.ringId != null -> group.ringId!!
            value.provides(UserGroup::name) && group.name != null -> group.name!!
            else -> throw BadRequestException(Localization.norNameOrIdWereProvided())
        }

    }
}
