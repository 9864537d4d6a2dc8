package jetbrains.charisma.customfields.rest

import jetbrains.gap.resource.metadata.PropertyDelegate
import kotlin.reflect.KProperty

/** Serves [ProjectCustomField.condition]: the condition entity of the project field, wrapped by its REST class. */
class CustomFieldConditionDelegate : PropertyDelegate<ProjectCustomField, CustomFieldCondition?>() {
    override fun getValue(thisRef: ProjectCustomField, property: KProperty<*>): CustomFieldCondition? =
            thisRef.xdEntity.condition?.let { customFieldConditionWrapper.wrap(it.entity) }

    override fun setValue(thisRef: ProjectCustomField, property: KProperty<*>, value: CustomFieldCondition?) {
        thisRef.xdEntity.condition = value?.xdEntity
    }
}
