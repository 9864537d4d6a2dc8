/*
 * Exposes a field bundle over REST and merges incoming edits into it. updateFrom first reconciles
 * the optional sorting child, then matches the incoming values to the stored elements by id.
 * elementsOrder is an editable view built from the subclass's sortOrder. Updates are allowed only
 * when the persistent bundle grants UPDATE access.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.sortOrder.EntitySortOrder
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.helpers.child
import jetbrains.youtrack.gaprest.db.util.save

@RestPublic
abstract class BaseBundle<T : BundleElement> : Bundle() {
    override val xdEntity: XdFieldBundle<*> by entityDelegate()

    abstract var values: Collection<T>

    @RestInternal
    val elementsOrder: EntitySortOrder<T> by editableDelegate { sortOrder }.resource(SingleValueResourceFactory<EntitySortOrder<T>>())

    @RestInternal
    var sorting: BundleSorting? by child(BaseBundle<*>::sorting)

    abstract val sortOrder: BundleSortOrder<T>

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        // Sorting changes only if the request carries it. An explicit null deletes the stored
        // sorting, an existing sorting is updated in place, and otherwise the incoming one is
        // saved and attached.
        if (that.provides(BaseBundle<*>::sorting)) {
            that as BaseBundle<*>
            if (that.sorting == null) {
                sorting?.delete()
            } else if (sorting != null) {
                sorting?.updateFrom(that.sorting!!)
            } else {
                sorting = that.sorting?.save()
            }
        }

        if (that is BaseBundle<*> && that.provides(BaseBundle<*>::values)) {
            @Suppress("UNCHECKED_CAST")
            that as BaseBundle<T>

            val oldValues = values
            // Keyed by element id; incoming elements sent without an id never enter this map.
            val updatedValuesMap = HashMap<String, BundleElement>()

            for (updatedValue in that.values) {
                if (updatedValue.provides(BundleElement::id)) {
                    updatedValuesMap[updatedValue.id] = updatedValue
                }
            }

            // Example: stored a and b, with incoming a at ordinal 3, c, and one element without an
            // id. The result keeps a at ordinal 3, deletes b, and saves both c and the element
            // without an id.
            for (oldValue in oldValues) {
                val id = oldValue.id
                if (updatedValuesMap.containsKey(id)) {
                    // Removing each match leaves only the ids with no stored counterpart in the
                    // map, which the filter below relies on.
                    val updatedValue = updatedValuesMap.remove(id)
                    // If the incoming element does not supply an ordinal, the stored ordinal is
                    // kept.
                    if (updatedValue != null && updatedValue.provides(BundleElement::ordinal)) {
                        oldValue.ordinal = updatedValue.ordinal
                    }
                } else {
                    oldValue.delete()
                }
            }
            // elements without an id and those not matched to an existing element are saved as new
            val added = that.values
                    .filter { !it.provides(BundleElement::id) || updatedValuesMap.containsKey(it.id) }
                    .map { it.save() as T }
            // Appends the new elements to the collection returned by values, so that collection
            // must be mutable.
            val unchecked = oldValues as MutableCollection<T>
            unchecked.addAll(added)
        }
    }

    override fun canUpdate() = xdEntity.isAccessible(Operation.UPDATE)
}
