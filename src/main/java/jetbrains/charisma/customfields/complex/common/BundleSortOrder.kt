/*
 * Reorders a bundle's elements when a sort order is applied. The moved element is taken out of the
 * elements sorted by ordinal and put back right after the leading one, and then ordinals are
 * renumbered from zero.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.persistent.sortOrder.EntitySortOrder
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.sortedBy

/**
 * Order of the elements of a bundle: a client sends the element that is [moved] and the element it is placed
 * right after ([leading]; none — the moved element becomes the first one).
 */
abstract class BundleSortOrder<T : BundleElement>(
        val bundle: BaseBundle<T>? = null,
        val xdBundle: XdFieldBundle<*>? = null
) : EntitySortOrder<T>() {

    open val leading: T? by nullableDelegate()

    open val moved: T? by nullableDelegate()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Nothing is reordered without a bundle entity or a moved element, and the base class's
        // update has already run by then.
        if (that !is BundleSortOrder<*>) return
        val xdBundle = xdBundle ?: return
        val moved = that.moved ?: return
        bundle?.assertUpdateAccess()

        val movedField = XodusDatabase.attached(moved).xdEntity
        val leadingField = that.leading?.let { XodusDatabase.attached(it).xdEntity }
        // An element from another bundle, given as moved or as leading, is refused before any
        // ordinal changes.
        if (movedField.bundle != xdBundle || (leadingField != null && leadingField.bundle != xdBundle)) {
            throw IllegalArgumentException("Only the elements of the bundle can be reordered")
        }

        // Example: with ordinals A0 B1 C2 D3, moving D after A gives [A, B, C], then D is inserted
        // at index 1 to give [A, D, B, C], so D becomes 1, B becomes 2 and C becomes 3, while A
        // keeps 0; only changed ordinals are written.
        val ordered = xdBundle.children.sortedBy(XdField::ordinal).asIterable().filter { it != movedField }.toMutableList()
        val index = if (leadingField == null) 0 else ordered.indexOf(leadingField) + 1
        ordered.add(index, movedField)
        ordered.forEachIndexed { ordinal, field ->
            if (field.ordinal != ordinal) field.ordinal = ordinal
        }
    }
}
