/*
 * Registers each custom-field prototype with the association registry of its own type. All
 * prototypes are registered in bulk once the application reaches the state where backup and text
 * index are initialized. The listener registers or unregisters them one at a time as they are
 * created or removed.
 */
package jetbrains.charisma.customfields.audit

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ApplicationStateListener
import jetbrains.youtrack.core.legacy.transactional
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component
import org.springframework.stereotype.Service

@Service
@Component("cfRegistrator")
class CustomFieldsRegistrator : ApplicationStateListener {
    override fun changed(newState: ApplicationState) {
        if (newState == ApplicationState.BACKUP_AND_TEXT_INDEX_INITIALIZED) {
            // The bulk pass queries all prototypes, so it needs a transaction; every other
            // application state is ignored.
            transactional {
                XdCustomFieldPrototype.all().asSequence().forEach { prototype ->
                    registerPrototype(prototype)
                }
            }
        }
    }


    fun unRegisterPrototype(p: XdCustomFieldPrototype) {
        // Mirrors registerPrototype by calling the same type's unregistration with the same
        // prototype.
        p.type.unregisterAssociation(p)
    }

    fun registerPrototype(p: XdCustomFieldPrototype) {
        p.type.registerAssociation(p)
    }


}
