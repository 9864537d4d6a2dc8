/*
 * Fetches the owned-field type beans by name from the service locator on each read, returning the
 * container's registered instances.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.springframework.configuration.runtime.ServiceLocator

val singleOwnedFieldType: SingleOwnedFieldType
    get() = ServiceLocator.getBean("singleOwnedFieldType") as SingleOwnedFieldType

val multiOwnedFieldType: MultiOwnedFieldType
    get() = ServiceLocator.getBean("multiOwnedFieldType") as MultiOwnedFieldType
