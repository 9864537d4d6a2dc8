// Stand-in for the host's issue link type entity (jetbrains.youtrack.persistent): its name and the texts of
// both directions ("depends on" / "is required for"); predefined types are translatable.
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdIssueLinkPrototype(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssueLinkPrototype>("IssueLinkPrototype", LegacyStoreContainer)

    var name by xdRequiredStringProp()
    var sourceToTarget by xdStringProp()
    var targetToSource by xdStringProp()
    var isTranslatable by xdBooleanProp()
}
