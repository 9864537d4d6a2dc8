/*
 * REST resource for a bundle's sort order, holding a descending flag, the property to sort by and
 * the owning bundle, which is reached through that bundle's sorting link.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdBundleSorting
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.parent
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink

open class BundleSorting : DatabaseEntity() {
    override val xdEntity: XdBundleSorting by entityDelegate()

    var desc: Boolean by boolean()
    var property: BundleSortingProperty? by directed(BundleSortingProperty::class)
    var bundle: BaseBundle<*>? by parent(BaseBundle<*>::sorting)

    /**
     * Only desc and property are copied from the incoming resource, and the owning bundle link is
     * left unchanged.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, BundleSorting::desc)
        applyLink(that, BundleSorting::property)
    }
}
