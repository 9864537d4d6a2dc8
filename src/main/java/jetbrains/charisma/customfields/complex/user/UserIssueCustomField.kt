/*
 * Turns a user value sent in a request into a stored user, and derives a string identifier for it.
 * Both methods adapt the incoming object to User and then branch on which properties it provides,
 * each checking them in its own fixed order.
 */
package jetbrains.charisma.customfields.complex.user

import javax.ws.rs.BadRequestException

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.common.EntityIssueCustomField
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlin.reflect.KClass

interface UserIssueCustomField : EntityIssueCustomField<User> {
    override val valueClass: KClass<User>
        get() = User::class

    /**
     * Checks id first, then ringId, then login, so a value that provides an id is resolved by id
     * alone. A login with no matching user gives null, and so does a value that provides none of
     * the three.
     */
    override fun findDatabaseEntity(value: DatabaseEntity): User? {
        val entity = (value as POJO).adapt(valueClass.java)

        return when {
            value.provides(User::id) -> super.findDatabaseEntity(value)
            value.provides(User::ringId) -> User.fromRing(entity)
            value.provides(User::login) -> XdUser.findUser(entity.login!!)?.let { XodusDatabase.wrap(User::class.java, it.entity) }
            else -> null
        }
    }

    /**
     * The order here is id, login, ringId, which differs from the lookup above. For example, a
     * value with both login and ringId yields its login. With none of them usable, the request
     * fails with BadRequestException.
     */
    override fun tryGetIdentificator(value: DatabaseEntity): String {
        val entity = (value as POJO).adapt(valueClass.java)

        return when {
            value.provides(DatabaseEntity::id) -> value.id
            value.provides(User::login) && entity.login != null -> entity.login!!
            value.provides(User::ringId) && entity.ringId != null -> entity.ringId!!
            else -> throw BadRequestException(Localization.norNameOrIdWereProvided())
        }
    }
}
