/*
 * Presents the values of a multi-value issue custom field as a mutable entity collection. Reads
 * come from the source field's raw value. Each change first checks update access on the issue,
 * then either adds or removes one value through the field prototype or replaces the whole raw
 * value.
 */
package jetbrains.charisma.customfields.common

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.DatabaseEntities
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.queryEngine

import kotlin.reflect.KClass

class MultiFieldValues<ValueType : DatabaseEntity> (
        val source: DatabaseMultiValueIssueCustomField<ValueType>,
        val name: String,
        override val entityType: KClass<out ValueType>
) : DatabaseEntities<ValueType> {
    /**
     * This line and every mutator need source.issue to be non-null, or they throw.
     */
    val queryEngine: QueryEngine = source.issue!!.queryEngine


    override val iterable: Iterable<Entity> = source.rawValue as Iterable<Entity>

    override fun add(element: ValueType): Boolean {
        val issue = source.issue!!
        issue.assertUpdateAccess()

        val prototype = source.prototype

        prototype.xdEntity.addValue(issue.xdEntity, element.xdEntity)
        return true
    }

    override fun addAll(elements: Collection<ValueType>): Boolean {
        val issue = source.issue!!
        issue.assertUpdateAccess()

        // Replaces rather than appends, so the field ends up holding exactly the given elements.
        source.rawValue = elements.map { it.entity }
        return true
    }

    override fun remove(element: ValueType): Boolean {
        val issue = source.issue!!
        issue.assertUpdateAccess()

        val prototype = source.prototype

        prototype.xdEntity.removeValue(issue.xdEntity, element.xdEntity)
        return true
    }

    override fun clear() {
        val issue = source.issue!!
        issue.assertUpdateAccess()

        // Clearing sets the raw value to null, which removes all the field's values at once.
        source.rawValue = null
    }
}
