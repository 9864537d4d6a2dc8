package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/** Told when a prototype is replaced by a new one (a field converted to another type). */
interface CustomFieldPrototypeReplaceListener {
    fun replace(from: XdCustomFieldPrototype, to: XdCustomFieldPrototype)
}

@Component("customFieldPrototypeReplaceListeners")
class CustomFieldReplaceListeners {
    @Autowired(required = false)
    var listeners: List<CustomFieldPrototypeReplaceListener> = emptyList()
}
