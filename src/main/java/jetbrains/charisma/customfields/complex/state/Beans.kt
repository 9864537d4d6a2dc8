/*
 * Looks up the state field type bean by name on every access, with no caching.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.springframework.configuration.runtime.ServiceLocator

val singleStateFieldType: SingleStateFieldType get() = ServiceLocator.getBean("stateFieldType") as SingleStateFieldType
