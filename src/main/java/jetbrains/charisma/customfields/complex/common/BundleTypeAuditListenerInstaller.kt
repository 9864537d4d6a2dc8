/*
 * Registers audit listeners with the events multiplexer once the service locator finishes
 * initialising, one each for bundle project custom fields, field bundles and bundle custom field
 * defaults.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.springframework.configuration.runtime.ServiceLocatorAdapter
import kotlinx.dnq.listener.addListener
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class BundleTypeAuditListenerInstaller : ServiceLocatorAdapter() {

    /**
     * Spring injects this, and onAfterInit reads it, so it must be set before that call or
     * lateinit access throws.
     */
    @Autowired
    lateinit var eventsMultiplexer: IEventsMultiplexer

    override fun onAfterInit() {
        eventsMultiplexer.addListener(XdBundleProjectCustomField, BundleTypeAudit.createFieldProjectCFListener())
        eventsMultiplexer.addListener(XdFieldBundle, BundleTypeAudit.createFieldBundleListener())
        eventsMultiplexer.addListener(XdBundleCustomFieldDefaults, BundleTypeAudit.createBundleFieldDefaultsAuditListener())
    }

    override fun getDependeeNames() = emptyList<String>()
}
