package jetbrains.charisma.customfields.persistence.fields

import jetbrains.springframework.configuration.runtime.ServiceLocator

val mergeFieldHandlers: MergeFieldHandlers
  get() = ServiceLocator.getBean("mergeFieldHandlers") as MergeFieldHandlers
