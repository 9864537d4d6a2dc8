/*
 * Lets Java code fetch the PerRequestCustomFieldsCache bean through a static call.
 */
@file:JvmName("PerRequestCustomFieldsCacheKt")

package jetbrains.charisma.customfields.security

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * The cast throws if the named bean has another type.
 */
fun getPerRequestCustomFieldsCache() : PerRequestCustomFieldsCache {
    return ServiceLocator.getBean("perRequestCustomFieldsCache") as PerRequestCustomFieldsCache
}
