package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

/**
 * Denormalizes a users bundle: its aggregated users are its individual users plus the members of its groups
 * (all users for a group of all users).
 */
@Component("bundleFieldIntegrityService")
class BundleFieldIntegrityServiceImpl : BundleFieldIntegrityService {

    override fun denormalizeUsers(bundle: Entity) {
        val usersBundle = bundle.toXd<XdUsersBundle>()
        val users = LinkedHashSet<XdUser>()
        users.addAll(usersBundle.individuals.asSequence())
        usersBundle.groups.toList().forEach { users.addAll(it.aggregatedUsers.asSequence()) }
        val aggregated = usersBundle.aggregatedUsers
        aggregated.clear()
        aggregated.addAll(users)
    }
}
