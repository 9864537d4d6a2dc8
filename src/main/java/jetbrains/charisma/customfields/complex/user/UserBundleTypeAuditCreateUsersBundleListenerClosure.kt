/*
 * Writes a security-log entry whenever a user bundle entity is created, updated or removed. Each
 * hook builds a message from the bundle's name and, where relevant, its individual users and
 * groups, rendered through the UserBundleTypeAudit helpers. It then hands over to the default
 * listener behaviour.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.hasChanges

class UserBundleTypeAuditCreateUsersBundleListenerClosure internal constructor() : XdEntityListener<XdUsersBundle> {
    override fun addedSync(added: XdUsersBundle) {
        UserBundleTypeAudit.securityLogger.info("User bundle with name: ${added.name}" +
                            "created with individual users ${UserBundleTypeAudit.buildUsersRepresentation(added.individuals.asSequence())}" +
                            " and groups ${UserBundleTypeAudit.buildGroupsRepresentation(added.groups.asSequence())}")
        // Logging happens before the inherited handler runs, so the entry is written even if that
        // handler throws.
        super.addedSync(added)
    }

    /**
     * The three properties are checked one by one, so a single update can yield zero to three
     * entries, always in the order individuals, groups, name.
     */
    override fun updatedSync(old: XdUsersBundle, current: XdUsersBundle) {
        // hasChanges is asked on the old snapshot, while the new membership is read from current.
        if (old.hasChanges(XdUsersBundle::individuals)) {
            UserBundleTypeAudit.securityLogger.info("Bundle ${old.name} individual users changed." +
                                " New value: ${UserBundleTypeAudit.buildUsersRepresentation(current.individuals.asSequence())}")
        }
        if (old.hasChanges(XdUsersBundle::groups)) {
            UserBundleTypeAudit.securityLogger.info("Bundle ${old.name} groups changed." +
                                " New value: ${UserBundleTypeAudit.buildGroupsRepresentation(current.groups.asSequence())}")
        }
        if (old.hasChanges(XdUsersBundle::name)) {
            UserBundleTypeAudit.securityLogger.info("Bundle name ${old.name} changed to ${current.name}")
        }
        super.updatedSync(old, current)
    }

    /**
     * Runs in the phase after constraints have been processed; only the name of the removed bundle
     * is logged.
     */
    override fun removedSyncAfterConstraints(removed: XdUsersBundle) {
        UserBundleTypeAudit.securityLogger.info("Bundle with name: ${removed.name} removed")
        super.removedSyncAfterConstraints(removed)
    }


}
