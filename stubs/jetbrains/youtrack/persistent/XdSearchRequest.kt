// Stand-in for the host's per-user search settings entity (jetbrains.youtrack.persistent); the module attaches
// the field visibility (propertyVisibility) to it. A user's one is XdUser.searchRequest.
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType

class XdSearchRequest(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdSearchRequest>("SearchRequest", LegacyStoreContainer)
}
