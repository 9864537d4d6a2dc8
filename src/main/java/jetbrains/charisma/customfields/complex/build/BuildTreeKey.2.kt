package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey

val buildTreeKey: IdentityPrefixCollectionKey<BaseFieldValue<XdBuild>> get() =
    ServiceLocator.getBean("buildTreeKey") as IdentityPrefixCollectionKey<BaseFieldValue<XdBuild>>
