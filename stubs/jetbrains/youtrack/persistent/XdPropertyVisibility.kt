// Stand-in for the host's field visibility settings entity (jetbrains.youtrack.persistent): the child of a
// search request; the module adds the hidden/shown field links.
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink1

class XdPropertyVisibility(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdPropertyVisibility>("PropertyVisibility", LegacyStoreContainer)

    var searchRequest: XdSearchRequest by xdLink1(XdSearchRequest)
}
