/*
 * Top-level accessor that looks up the provider bean by name from the service locator on every
 * read.
 */
@file:JvmName("BundleElementUsagesProviderKt")

package jetbrains.charisma.customfields.complex.common

import jetbrains.springframework.configuration.runtime.ServiceLocator

val bundleElementUsagesProvider: BundleElementUsagesProvider
    get() = ServiceLocator.getBean("bundleElementUsagesProvider") as BundleElementUsagesProvider
