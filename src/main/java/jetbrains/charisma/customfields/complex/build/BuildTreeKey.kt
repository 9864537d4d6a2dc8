/*
 * Declares the Spring component used as the collection key for build tree values, plus a top-level
 * accessor that fetches it by bean name.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.springframework.stereotype.Component

@Component("buildTreeKey")
class BuildTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdBuild>>

/**
 * The cast is unchecked because the generic type arguments are erased at runtime.
 */
val buildTreeKey: IdentityPrefixCollectionKey<BaseFieldValue<XdBuild>> get() =
    ServiceLocator.getBean("buildTreeKey") as IdentityPrefixCollectionKey<BaseFieldValue<XdBuild>>
