/*
 * Registers every stored custom field prototype with its type once backup and text index are
 * initialized, and offers single-prototype register and unregister calls used by the listener for
 * later changes.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ApplicationStateListener

import kotlinx.dnq.query.asSequence

import org.springframework.stereotype.Component

@Component("cfRegistrator")
public class CustomFieldsRegistrator: ApplicationStateListener {

    override public fun changed(newState: ApplicationState) {
        if(newState == ApplicationState.BACKUP_AND_TEXT_INDEX_INITIALIZED) {
            // Querying prototypes needs an open transaction on the transient store, so the whole
            // batch runs inside one.
            DnqUtils.getTransientStore().transactional {
                XdCustomFieldPrototype.all().asSequence().forEach { prototype -> registerPrototype(prototype) }
            }
        }
    }

    fun unRegisterPrototype(p: XdCustomFieldPrototype) {
        p.type.unregisterAssociation(p)
    }

    fun registerPrototype(p: XdCustomFieldPrototype) {
        p.type.registerAssociation(p)
    }

}
