/*
 * Fetches the bean named customFieldConditionWrapper from the ServiceLocator on every call and
 * casts it to CustomFieldConditionWrapper.
 */
@file:JvmName("CustomFieldConditionWrapperKt")

package jetbrains.charisma.customfields.rest

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getCustomFieldConditionWrapper(): CustomFieldConditionWrapper =
        ServiceLocator.getBean("customFieldConditionWrapper") as CustomFieldConditionWrapper
