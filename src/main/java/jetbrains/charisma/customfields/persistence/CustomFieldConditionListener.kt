/*
 * Calls beforeFlush on a custom field condition, synchronously and before constraints run,
 * whenever the condition is added or updated.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.youtrack.persistent.listeners.GlobalXdListener

import org.springframework.stereotype.Component

@Component
open class CustomFieldConditionListener : GlobalXdListener<XdCustomFieldCondition>() {
    override fun addedSyncBeforeConstraints(added: XdCustomFieldCondition) {
        added.beforeFlush()
    }

    override fun updatedSyncBeforeConstraints(old: XdCustomFieldCondition, current: XdCustomFieldCondition) {
        // Only the new state is processed; old is ignored.
        current.beforeFlush()
    }
}
