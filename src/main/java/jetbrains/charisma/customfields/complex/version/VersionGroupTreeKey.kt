/*
 * Spring component typed to version field values, with all behaviour coming from
 * IdentityPrefixCollectionKey. VersionTreeKeyKt looks it up by its default bean name,
 * versionGroupTreeKey.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component
/**

 * Identity group key for versions
 */
class VersionGroupTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdProjectVersion>>
