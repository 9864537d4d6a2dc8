package jetbrains.charisma.customfields.persistence.fields

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.persistent.listeners.GlobalXdListener
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.first
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@Component
open class BundleElementSortingListener : GlobalXdListener<XdField>() {

    override fun addedSync(added: XdField) {
        added.bundle?.let { bundle ->
            if (bundle.sorting == null) {
                recalculateOrdinalWithoutSorting(added)
                return
            }
            recalculateOrdinal(added)
        }
    }

    override fun updatedSync(old: XdField, current: XdField) {
        if (!EntityOperations.hasChangesExcepting(old.entity as TransientEntity, arrayOf(XdField::ordinal.getDBName()))) {
            return
        }
        recalculateOrdinal(current)
    }

    private fun recalculateOrdinal(element: XdField) {
        element.bundle?.apply {
            val sorting = sorting
            if (sorting == null) {
                return
            }
            val others = children.query(XdField::name ne element.name)
            // date-based sortings always re-sort the whole bundle
            if (sorting.property != XdBundleSortingProperty.ASSEMBLE_DATE && sorting.property != XdBundleSortingProperty.RELEASE_DATE) {
                if (others.isNotEmpty) {
                    var comparator = sorting.property.comparator
                    if (sorting.desc) {
                        comparator = comparator.reversed()
                    }
                    val first = others.sortedBy(XdField::ordinal).first()
                    if (comparator.compare(first, element) > 0) {
                        element.ordinal = first.ordinal - 1
                        return
                    }
                    val last = others.sortedBy(XdField::ordinal, false).first()
                    if (comparator.compare(last, element) < 0) {
                        element.ordinal = last.ordinal + 1
                        return
                    }
                }
            }
            sort(this)
        }
    }

    private fun recalculateOrdinalWithoutSorting(element: XdField) {
        element.bundle?.apply {
            if (element.ordinal != 0) {
                return
            }
            val others = children.query(XdField::name ne element.name)
            if (others.query(XdField::ordinal eq element.ordinal or (XdField::ordinal eq null)).isEmpty && children.exclude(element).isNotEmpty) {
                return
            }

            val ordinal = (others.asIterable().maxBy { it.ordinal }?.ordinal ?: 0 - 1) + 1

            element.ordinal = ordinal
        }
    }

}
