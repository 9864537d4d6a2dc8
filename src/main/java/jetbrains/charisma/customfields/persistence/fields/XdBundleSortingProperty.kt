/*
 * Defines the stored sorting modes for bundle elements and maps each mode to a comparator over
 * XdField. The comparators are built once in the companion and shared by every mode instance. sort
 * pushes the two date modes into the store query as a property sort and sorts the other modes in
 * memory with the mode's comparator.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.persistence.presentation

import java.util.Comparator

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.SortByProperty
import jetbrains.youtrack.core.legacy.LegacyStoreContainer

import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.query
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName

/**
 *  Property by which bundle elements are sorted.
 */
class XdBundleSortingProperty(entity: Entity): XdEnumEntity(entity) {
    companion object: XdEnumEntityType<XdBundleSortingProperty>("BundleSortingProperty", LegacyStoreContainer) {
        val NAME by enumField {}
        val NAME_IGNORE_CASE by enumField {}
        val RELEASE_DATE by enumField {}
        val ASSEMBLE_DATE by enumField {}
        val SEM_VER by enumField {}

        private val SEM_VER_COMPARATOR = semVerComparator()

        private val NAME_COMPARATOR = nameComparator()

        private val NAME_IGNORE_CASE_COMPARATOR = Comparator { o1: XdField, o2: XdField ->
            o1.presentation.compareTo(o2.presentation, ignoreCase = true)
        }

        private val RELEASE_DATE_COMPARATOR = releaseDateComparator()

        private val ASSEMBLE_DATE_COMPARATOR = assembleDateComparator()

        // Orders by date, falling back to the field name when the dates are equal
        internal fun compareByDate(
            o1: XdField,
            o2: XdField,
            rd1: Long,
            rd2: Long
        ): Int {
            // Identical fields return 0 before the dates are read. When the dates are equal the
            // names decide, so rd1 = rd2 = 100 with names "a" and "b" gives -1.
            return if (o1 == o2) {
                0
            } else {
                var result = if (rd1 < rd2) -1 else if (rd1 == rd2) 0 else 1
                if (result == 0) {
                    result = o1.name.compareTo(o2.name)
                }
                result
            }
        }
    }

    val comparator: Comparator<XdField>
        get() = when {
            this == NAME -> NAME_COMPARATOR
            this == NAME_IGNORE_CASE -> NAME_IGNORE_CASE_COMPARATOR
            this == SEM_VER -> SEM_VER_COMPARATOR
            this == RELEASE_DATE -> RELEASE_DATE_COMPARATOR
            this == ASSEMBLE_DATE -> ASSEMBLE_DATE_COMPARATOR
            else -> throw IllegalArgumentException()
        }

    fun <T : XdField> sort(values: XdQuery<out T>, asc: Boolean): Iterable<T> {
        // The date modes sort by the releaseDate or assembleDate column inside the query and
        // ignore the comparator, so asc is passed to SortByProperty.
        if (this == RELEASE_DATE) {
            return values.query(SortByProperty(null,
                XdProjectVersion::releaseDate.getDBName(XdProjectVersion::class.entityType), asc)).asIterable()
        }
        if (this == ASSEMBLE_DATE) {
            return values.query(SortByProperty(null,
                XdBuild::assembleDate.getDBName(XdBuild::class.entityType), asc)).asIterable()
        }
        // The other modes read every value into memory first. Descending order reverses the shared
        // comparator, so equal elements keep their order in both directions.
        val sorted = values.asIterable().sortedWith(if (asc) comparator else comparator.reversed())
        return sorted
    }
}
