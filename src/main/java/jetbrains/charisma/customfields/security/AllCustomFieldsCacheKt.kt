/*
 * Looks up the all-custom-fields cache bean by name on every read.
 */
package jetbrains.charisma.customfields.security

import jetbrains.springframework.configuration.runtime.ServiceLocator

val allCustomFieldsCache : AllCustomFieldsCache
    get() = ServiceLocator.getBean("allCustomFieldsCache") as AllCustomFieldsCache
