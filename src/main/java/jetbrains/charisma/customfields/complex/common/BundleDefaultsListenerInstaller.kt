/*
 * Once the service locator finishes initialization, this component attaches one listener for
 * XdCustomFieldDefaults and one for XdProjectCustomField to the shared events multiplexer, so
 * changes to those entity types reach the listener classes.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.springframework.configuration.runtime.ServiceLocatorAdapter
import kotlinx.dnq.listener.addListener
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Registers the listeners for custom field defaults and project custom fields.
 */
@Component
class BundleDefaultsListenerInstaller : ServiceLocatorAdapter() {

    @Autowired
    lateinit var eventsMultiplexer: IEventsMultiplexer

    override fun getDependeeNames(): List<String> = emptyList()

    /**
     * This relies on Spring having injected the multiplexer first, because reading a lateinit
     * property before it is set throws UninitializedPropertyAccessException.
     */
    override fun onAfterInit() {
        eventsMultiplexer.addListener(XdCustomFieldDefaults, CustomFieldDefaultsListener())
        eventsMultiplexer.addListener(XdProjectCustomField, ProjectFieldsListener())
    }
}
