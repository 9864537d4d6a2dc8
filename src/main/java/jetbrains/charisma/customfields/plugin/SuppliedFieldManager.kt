/*
 * Installs the supplied fields during first-time setup. When the application reaches
 * REFACTORINGS_FINISHED and the metadata shows setup as incomplete, it reads each injected field's
 * prototype, in ordinal order, inside one transaction. Any other state is ignored.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.predefined.SuppliedField
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ApplicationStateListener
import jetbrains.youtrack.core.legacy.transactional
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * A manager class for supplied fields.
 */
@Component("suppliedFieldManager")
class SuppliedFieldManager() : ApplicationStateListener {
    @Autowired
    lateinit var suppliedFields: List<SuppliedField>

    override fun changed(newState: ApplicationState) {
        if (newState == ApplicationState.REFACTORINGS_FINISHED) {
            transactional {
                if (!xdApplicationMetaData.setupComplete) {
                    installSuppliedFields()
                }
            }
        }
    }

    fun installSuppliedFields() {
        // Sorting by ordinal fixes the order in which prototypes are touched, whatever order the
        // injected list has.
        for (field in suppliedFields.sortedBy { it.ordinal }) {
            // the prototype is only read for the side effect of its getter
            field.prototype
        }
    }
}
