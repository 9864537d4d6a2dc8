package jetbrains.charisma.customfields.rest

import jetbrains.springframework.configuration.runtime.ServiceLocator

val customFieldConditionWrapper: CustomFieldConditionWrapper
  get() {
    return ServiceLocator.getBean("customFieldConditionWrapper") as CustomFieldConditionWrapper
  }
