/*
 * Gives top-level code the service bean, which is looked up through the ServiceLocator on every
 * read.
 */
@file:JvmName("OldRestBundleServiceImplKt")

package jetbrains.charisma.customfields.oldRest

import jetbrains.springframework.configuration.runtime.ServiceLocator

val oldRestBundleService: OldRestBundleServiceImpl
    get() = ServiceLocator.getBean("oldRestBundleService") as OldRestBundleServiceImpl
