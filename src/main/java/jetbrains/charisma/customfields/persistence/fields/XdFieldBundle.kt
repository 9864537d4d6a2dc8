/*
 * Defines an abstract persistent bundle of named field elements, held as children and ordered by
 * ordinal, with an optional owned sorting setting. Elements are found by exact name and created by
 * subclasses. Merging moves every child into another field bundle, renames name clashes, runs the
 * registered merge handlers, then deletes and flushes this bundle before folding the renamed
 * duplicates into their namesakes. Copying creates new elements in the target instead of moving
 * them, and copies the sorting only when the target supports its property.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.complex.common.FieldBundleImpl
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.mergeFieldBundleHandlers
import jetbrains.charisma.customfields.complex.common.moveToBundleDoNotUpdateIssues
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.service.UniqueNameUtil
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.xdChild0_1
import kotlinx.dnq.link.xdLink0_N
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.query.sortedBy

@ApiClass
abstract class XdFieldBundle<T : XdField>(entity: Entity) : XdBundle<T>(entity) {
    /**
     * Both delete policies are FAIL, so a delete is refused while this link still connects a
     * bundle and a field, rather than cascading.
     */
    val children by xdLink0_N(XdField::bundle, onDelete = OnDeletePolicy.FAIL, onTargetDelete = OnDeletePolicy.FAIL)

    var sorting by xdChild0_1(XdBundleSorting::bundle)

    /**
     * Sorting runs in the query, ascending by ordinal, and yields raw entities.
     */
    protected val sortedChildren: Iterable<Entity>
        get() = children.sortedBy(XdField::ordinal).entityIterable

    override val fieldDefaultUsages: XdQuery<XdCustomFieldDefaults>
        get() = XdBundleCustomFieldDefaults.filter { it.bundle eq this@XdFieldBundle }

    override val projectFieldUsages: XdQuery<XdProjectCustomField>
        get() = XdBundleProjectCustomField.query(XdBundleProjectCustomField::bundle eq this)

    /**
     * Counts every child, archived ones included.
     */
    override val elementsCount: Int
        get() = children.size()

    abstract val sortedElements: XdQuery<T>

    /**
     * Subclasses may narrow or extend this; copyToAnotherBundle checks it before carrying sorting
     * over.
     */
    open val supportedSortProperties: Collection<XdBundleSortingProperty>
        get() = listOf(
            XdBundleSortingProperty.NAME,
            XdBundleSortingProperty.NAME_IGNORE_CASE,
            XdBundleSortingProperty.SEM_VER
        )

    @ApiMethod(scopes = [ApiScope.PLUGIN])
    open fun findOrCreateElement(name: String): XdField {
        // Trimming happens before both lookup and creation, so " Open " finds or creates "Open".
        val normalizedName: String = name.trim()
        return findElement(normalizedName) ?: createElement(normalizedName)
    }

    /**
     * The cast is unchecked; it relies on children of a T bundle being T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun findElement(name: String): T? =
        children.query(XdField::name eq name).firstOrNull() as T?

    override fun replaceWithCopy(project: XdProject, copy: XdBundle<out XdEntity?>) {
        val newBundle = copy as XdFieldBundle<XdField>

        // Only usages of this bundle in the given project are moved; usages in other projects keep
        // this bundle.
        XdBundleProjectCustomField.query(
            (XdBundleProjectCustomField::project eq project) and (XdBundleProjectCustomField::bundle eq this)
        ).asIterable().forEach { field ->
            field.moveToBundleDoNotUpdateIssues(newBundle)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun mergeTo(bundle: XdBundle<*>): XdFieldBundle<*> {
        if (bundle !is XdFieldBundle<*>) {
            throw IllegalArgumentException("Wrong bundle type")
        } else {
            // fields whose names already exist in the target get a unique name and are merged into the existing ones later
            val fieldsToMerge = hashMapOf<XdField, XdField>()

            // Example: target already has "High". This bundle's "High" gets a unique name, is
            // paired with the target's "High", and is still moved.
            children.asIterable().forEach { field ->
                val existingField = bundle.findElement(field.name)
                if (existingField != null) {
                    field.name = bundle.getUniqueNameForElement(field.name)
                    fieldsToMerge[field] = existingField
                }

                // Adding to the target's children reassigns the field's bundle, so this bundle
                // ends up empty.
                bundle.children.add(field)
            }

            mergeFieldBundleHandlers.handlers.forEach {
                it.handleBundleMerge(this, bundle as XdFieldBundle<XdField>)
            }

            // By this point all children have been moved away, so the FAIL policy on children does
            // not block the delete.
            this.delete()
            // The flush persists the moves and the delete before any duplicate is merged.
            flush()

            fieldsToMerge.forEach {
                // Each renamed field is merged into the existing element it clashed with, with a
                // closure bound to that element.
                it.key.merge(it.value, XdFieldBundleMergeToClosure2(it.value))
            }

            return bundle
        }
    }

    @Suppress("DEPRECATION")
    fun copyToAnotherBundle(bundle: XdFieldBundle<*>) {
        // Ordinal is copied too, so the target keeps this bundle's order; each element gets its
        // name through the target's createElement.
        children.asSequence().forEach {
            val newBundledField = bundle.createElement(it.name)
            newBundledField.description = it.description
            newBundledField.ordinal = it.ordinal
            newBundledField.colorIndex = it.colorIndex
            newBundledField.archived = it.archived
        }

        val sorting = this.sorting
        // If the target does not support the property, its current sorting stays as it is.
        if (sorting != null && bundle.supportedSortProperties.contains(sorting.property)) {
            bundle.sorting = XdBundleSorting.new() {
                this.property = sorting.property
                this.desc = sorting.desc
            }
        }
    }

    abstract fun createElement(name: String): T

    /**
     * A candidate name counts as unique when this bundle has no element with that name; mergeTo
     * calls it on the target bundle.
     */
    private fun getUniqueNameForElement(baseName: String): String =
        UniqueNameUtil.generateUniqueName(baseName, { findElement(it) == null }, arrayOf())

    /**
     * Orders the given values by ordinal, ascending.
     */
    fun sortValues(values: XdQuery<XdField>) =
        values.sortedBy(XdField::ordinal)

    // the highest ordinal is taken from the children sorted by ordinal in descending order
    val highestOrdinal
        get() = if (children.isEmpty) -1 else children.sortedBy(XdField::ordinal, false).firstOrNull()?.ordinal ?: -1

    companion object: XdLegacyEntityType<FieldBundleImpl<Entity>, XdFieldBundle<*>>()
}
