/*
 * Top-level getters that look up REST helper beans in the ServiceLocator by bean name and cast
 * them to the expected type. The JvmName annotation fixes the name of the Java class that holds
 * these functions.
 */
@file:JvmName("BeansKt")

package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getBundlesResourceFactory(): BundlesResourceFactory =
        ServiceLocator.getBean("bundlesResourceFactory") as BundlesResourceFactory

fun getIssueCustomFieldPostProcessors(): IssueCustomFieldPostProcessors =
        ServiceLocator.getBean("issueCustomFieldPostProcessors") as IssueCustomFieldPostProcessors

fun getCustomFieldUsagesProvider(): CustomFieldUsagesProvider =
        ServiceLocator.getBean("customFieldUsagesProvider") as CustomFieldUsagesProvider

/**
 * The cast is unchecked: generic arguments are erased at runtime, so only the raw
 * TypesAwareCollection type is verified.
 */
fun getBundleTypeAwareCollection(): TypesAwareCollection<Bundle, XdBundle<*>> =
        ServiceLocator.getBean("typesAwareCollection") as TypesAwareCollection<Bundle, XdBundle<*>>

fun getCustomFieldConvertersProvider(): CustomFieldConvertersProvider =
        ServiceLocator.getBean("customFieldConverters") as CustomFieldConvertersProvider
