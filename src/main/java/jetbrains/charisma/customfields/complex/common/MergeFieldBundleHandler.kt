package jetbrains.charisma.customfields.complex.common

import jetbrains.springframework.configuration.runtime.ServiceLocator

val mergeFieldBundleHandlers: MergeFieldBundleHandlers
    get() = ServiceLocator.getBean("mergeFieldBundleHandlers") as MergeFieldBundleHandlers
