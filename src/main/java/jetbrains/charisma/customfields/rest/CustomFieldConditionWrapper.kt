/*
 * Turns a stored condition entity into a CustomFieldCondition, using an implementation fetched by
 * bean name.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator

interface CustomFieldConditionWrapper {

    fun wrap(condition: Entity): CustomFieldCondition
}

/**
 * Resolved anew on each read, not cached.
 */
val customFieldConditionWrapper: CustomFieldConditionWrapper
  get() {
    return ServiceLocator.getBean("customFieldConditionWrapper") as CustomFieldConditionWrapper
  }
