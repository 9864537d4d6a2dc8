// Stand-in for the host's REST entity of users (jetbrains.charisma.persistence.user): a gap REST entity over XdUser;
// a user sent by a client is found by id, login or Hub id (ringId, stored as the user's "ringId").
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.query.asSequence

open class User : DatabaseEntity() {
    override val xdEntity by entityDelegate<XdUser>()

    var login by string()
    var fullName by string()
    var ringId by string()

    companion object {
        /** The stored user with the Hub id of [user], or null. */
        fun fromRing(user: User): User? = user.ringId?.let { ringId ->
            XdUser.all().asSequence().firstOrNull { it.entity.getProperty("ringId") == ringId }
                ?.let { XodusDatabase.wrap(User::class.java, it.entity) }
        }
    }
}
