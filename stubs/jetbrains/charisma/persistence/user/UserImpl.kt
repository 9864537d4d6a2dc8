// Stand-in for the host's legacy user helpers (jetbrains.charisma.persistence.user): users as raw entities.
package jetbrains.charisma.persistence.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.toXd

object UserImpl {
    @JvmStatic
    fun all(): Iterable<Entity> = XdUser.all().asIterable().map { it.entity }

    /** The users whose banned flag equals [banned]. */
    @JvmStatic
    fun filterBanned(users: Iterable<Entity>, banned: Boolean): Iterable<Entity> =
        users.filter { it.toXd<XdUser>().banned == banned }

    @JvmStatic
    fun findUser(login: String): Entity? = XdUser.findUser(login)?.entity
}
