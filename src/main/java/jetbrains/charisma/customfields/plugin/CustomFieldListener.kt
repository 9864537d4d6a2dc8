/*
 * Keeps type associations in step with stored custom field prototypes: each added or removed
 * prototype entity is handed by its synchronous callback to the injected registrator, which
 * registers or unregisters it with its type.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.persistent.listeners.GlobalXdListener

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
public class CustomFieldListener: GlobalXdListener<XdCustomFieldPrototype>() {

    /**
     * Set by Spring after construction; a callback running before injection would throw, since
     * lateinit fields fail when read uninitialized.
     */
    @Autowired
    lateinit var registrator: CustomFieldsRegistrator

    override fun addedSync(added: XdCustomFieldPrototype) {
        registrator.registerPrototype(added)
    }

    override fun removedSync(removed: XdCustomFieldPrototype) {
        registrator.unRegisterPrototype(removed)
    }

}
