/*
 * Spring bean named archivedGroupValueTreeKey, an identity prefix collection key for
 * GroupArchivedFieldValue entries.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component("archivedGroupValueTreeKey")
class ArchivedGroupValueTreeKey : IdentityPrefixCollectionKey<GroupArchivedFieldValue>
