/*
 * Watches fields for being detached from their bundle. It then schedules a silent transactional
 * job, run on behalf of the custom-fields user, which passes the field and its former bundle to
 * each injected RemoveFieldHandler in list order.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.persistent.listeners.GlobalXdListener
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class RemoveFieldHandlers : GlobalXdListener<XdField>() {

    @Autowired
    lateinit var handlers: List<RemoveFieldHandler>

    override fun updatedSyncBeforeConstraints(old: XdField, current: XdField) {
        // Captured before the job is scheduled, because the current field no longer has a bundle.
        val oldBundle = old.bundle
        // Only a change from some bundle to none counts as a removal; moving a field to another
        // bundle does not.
        if (current.bundle == null && oldBundle != null) {
            // handle field remove
            userActionJobContainer.getOrCreateSilentTransactionalJobOnBehalfOf(
                    XdCustomFieldsUser.get().entity,
                    object : Runnable {
                        override fun run() {
                            handleRemove(current, oldBundle)
                        }
                    },
                    "Process ${current.name} remove",
                    current.entity)
        }
    }

    private fun handleRemove(field: XdField, bundle: XdFieldBundle<*>) {
        handlers.forEach {
            it.handleFieldRemove(field, bundle)
            // Flushes after every handler rather than once at the end.
            flush()
        }
    }
}
