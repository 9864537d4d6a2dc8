/*
 * Keeps each field's ordinal consistent with its bundle's ordering whenever a field is added or
 * changed. Without bundle sorting, an added field whose ordinal is 0 moves past its siblings if it
 * clashes with another element. With sorting, the field is placed just before the first or just
 * after the last sibling when the comparator puts it there. Otherwise the whole bundle is
 * re-sorted. Date-based sorting always re-sorts the whole bundle.
 */
package jetbrains.charisma.customfields.persistence.fields

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.persistent.listeners.GlobalXdListener
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.first
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@Component
open class BundleElementSortingListener : GlobalXdListener<XdField>() {
    /**
     * An element with no bundle is left alone.
     */
    override fun addedSync(added: XdField) {
        added.bundle?.apply {
            if (sorting == null) recalculateOrdinalWithoutSorting(added) else recalculateOrdinal(added)
        }
    }

    private fun recalculateOrdinalWithoutSorting(element: XdField) {
        val bundle = element.bundle ?: return
        if (element.ordinal != 0) {
            return
        }

        val children = bundle.children
        val exceptElement = children.query(XdField::name ne element.name)
        // Keeps ordinal 0 when no differently named sibling has ordinal 0 or null and the bundle
        // has other children. Example: siblings at 1 and 2 leave the element at 0.
        if (exceptElement.query((XdField::ordinal eq element.ordinal) or (XdField::ordinal eq null)).isEmpty && children.exclude(element).isNotEmpty) {
            return
        }

        // Place the element right after the sibling with the highest ordinal
        val maxSibling = exceptElement
                .asIterable()
                .maxByOrNull { it.ordinal }

        // Siblings at 0, 1 and 2 give ordinal 3. With no siblings, maxSibling is null, so the
        // ordinal becomes -1 + 1 = 0.
        element.ordinal = (maxSibling?.ordinal ?: -1) + 1
    }

    override fun updatedSync(old: XdField, current: XdField) {
        // Changes to ordinal are ignored, so an update that only sets ordinal, such as one written
        // here, does not start another recalculation.
        val changesBroadcasted = EntityOperations.hasChangesExcepting(
                old.entity as TransientEntity,
                arrayOf(XdField::ordinal.getDBName(XdField::class.entityType)))
        if (!changesBroadcasted) {
            return
        }
        recalculateOrdinal(current)
    }

    private fun recalculateOrdinal(element: XdField) {
        val bundle = element.bundle ?: return

        val sorting = bundle.sorting ?: return
        val children = bundle.children
        val siblings: XdQuery<XdField> = children.query(XdField::name ne element.name)
        // Date-based orders are not checked against the ends; the bundle is always fully
        // re-sorted.
        if (sorting.property == XdBundleSortingProperty.ASSEMBLE_DATE || sorting.property == XdBundleSortingProperty.RELEASE_DATE) {
            bundle.sort()
            return
        }
        if (siblings.isNotEmpty) {
            var comparator = sorting.property.comparator
            if (sorting.desc) {
                comparator = comparator.reversed()
            }
            // The sibling with the lowest ordinal is checked first. If the (possibly reversed)
            // comparator ranks it after the element, the element takes one less: a first sibling
            // at 5 gives 4.
            val firstSibling = siblings.sortedBy(XdField::ordinal).first()
            if (comparator.compare(firstSibling, element) > 0) {
                element.ordinal = firstSibling.ordinal - 1
                return
            }
            val lastSibling = siblings.sortedBy(XdField::ordinal, false).first()
            if (comparator.compare(lastSibling, element) < 0) {
                element.ordinal = lastSibling.ordinal + 1
                return
            }
        }

        // Reached when the element falls between the ends or has no siblings with another name.
        bundle.sort()
    }
}
