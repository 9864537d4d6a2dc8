/*
 * Keeps the custom-field registrator in step with the prototype lifecycle and writes audit entries
 * to the security log. On creation it registers the prototype with its type before logging and
 * delegating to the base listener. On update it logs only when the name has changed. On removal,
 * which runs after constraints are checked, it logs first and then unregisters.
 */
package jetbrains.charisma.customfields.audit

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldsRegistrator
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.persistent.listeners.GlobalXdListener
import kotlinx.dnq.util.hasChanges
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class CustomFieldPrototypeMetaModelListener : GlobalXdListener<XdCustomFieldPrototype>() {

    @Autowired
    private lateinit var cfRegistrator: CustomFieldsRegistrator

    companion object : KSecurityLogging()

    override fun addedSync(added: XdCustomFieldPrototype) {
        cfRegistrator.registerPrototype(added)
        securityLogger.info { "field ${added.nameWithId} created" }
        super.addedSync(added)
    }

    override fun updatedSync(old: XdCustomFieldPrototype, current: XdCustomFieldPrototype) {
        // Only renames are logged; a change to any other property of the prototype produces no
        // audit entry.
        if (old.hasChanges(XdCustomFieldPrototype::name)) {
            securityLogger.info { "field ${old.nameWithId} renamed to ${current.nameWithId}" }
        }
        super.updatedAsync(old, current)
    }

    override fun removedSyncAfterConstraints(removed: XdCustomFieldPrototype) {
        securityLogger.info { "field ${removed.nameWithId} removed" }
        cfRegistrator.unRegisterPrototype(removed)
    }
}
