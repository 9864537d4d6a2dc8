/*
 * Stores, reads and filters comparable simple custom field values as plain properties of the issue
 * entity, with the prototype's id as the property name. setValue and getValue reach that name
 * through fieldPropertyName, while filterIssues and rangeFilterIssues pass prototype.id to the
 * query, so writes and queries use the same key. Subclasses only supply convertNumericValue.
 * Values are rendered with SimpleFieldValueRenderer, and attaching the field to a project creates
 * an XdSimpleProjectCustomField.
 */
package jetbrains.charisma.customfields.simple.common.persistence

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.PropertyRange
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd

abstract class SimpleComparableCustomFieldType<V : Comparable<*>>() : SimpleCustomFieldType<V>() {
    
    /**
     * Converts Number into valid custom field value.
     *
     * @param value is a number that should be converted into valid custom field value
     * @return a corresponding V value
     */
    abstract fun convertNumericValue(value: Number): V

    /**
     * The property name has to match the one getValue reads and the filters query, or stored
     * values would never be found.
     */
    override fun setValue(e: Entity, prototype: Entity, value: V?): Unit {
        PrimitiveAssociationSemantics.set(e, prototype.fieldPropertyName, value)
    }

    /**
     * The cast is unchecked, so a stored property of another type only fails later, where the
     * caller uses it as V.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(e: Entity, prototype: Entity): V? = e.getProperty(prototype.fieldPropertyName) as V?

    override fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: V?): XdQuery<XdIssue> =
            issues.query(PropertyEqual(prototype.id, value))

    /**
     * Unlike filterIssues, both bounds must be non-null, and any abstract prototype is accepted,
     * not only XdCustomFieldPrototype.
     */
    fun rangeFilterIssues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype, left: V, right: V): XdQuery<XdIssue> =
            issues.query(PropertyRange(prototype.id, left, right))

    override fun getValueRenderer(nullValueText: String): FieldValueRenderer {
        return SimpleFieldValueRenderer(nullValueText)
    }

    override fun createProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField =
            XdSimpleProjectCustomField.new(prototype, project)
}

// The property name under which a simple field value is stored is the prototype id
val Entity.fieldPropertyName: String
    get() = this.toXd<XdAbstractCustomFieldPrototype>().id
