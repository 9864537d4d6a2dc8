/*
 * Defines the prefix-collection key for owned-field values as a Spring component and exposes it
 * through a top-level property.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.springframework.configuration.runtime.ServiceLocator

import org.springframework.stereotype.Component

@Component
open class OwnedFieldTreeKey: IdentityPrefixCollectionKey<BaseFieldValue<XdOwnedField>>

/**
 * Resolves the bean by name on every read; no value is cached.
 */
val ownedFieldTreeKey: OwnedFieldTreeKey get() = ServiceLocator.getBean("ownedFieldTreeKey") as OwnedFieldTreeKey
