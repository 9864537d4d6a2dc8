/*
 * Child entity of a field bundle that records which property sort orders the bundle's values by,
 * and in which direction.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent

/**
 * How the values of a bundle are ordered.
 */
class XdBundleSorting(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdBundleSorting>("BundleSorting", LegacyStoreContainer)

    var bundle: XdFieldBundle<*> by xdParent(XdFieldBundle<*>::sorting)
    var property by xdLink1(XdBundleSortingProperty)
    /**
     * When true, sort passes ascending as false.
     */
    var desc by xdBooleanProp()
}
