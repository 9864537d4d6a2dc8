package jetbrains.charisma.customfields.rest

import jetbrains.exodus.entitystore.Entity

interface CustomFieldConditionWrapper {

    fun wrap(condition: Entity): CustomFieldCondition
}
