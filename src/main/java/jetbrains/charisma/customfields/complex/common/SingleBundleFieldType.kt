/*
 * Base for custom field types where an issue holds at most one bundle element, stored as a link on
 * the issue named by the prototype's id. The list-style getValues and setValues are reduced to
 * getValue and setValue, so reading yields zero or one item and writing keeps only the first.
 * canSetValue adds a check that the value belongs to the bundle of the issue's project field.
 */
package jetbrains.charisma.customfields.complex.common

import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.toXd

abstract class SingleBundleFieldType<T : Entity, F : XdField> : BundleCustomFieldType<T, F>() {
    override fun filterIssues(
        issues: XdQuery<XdIssue>,
        prototype: XdCustomFieldPrototype,
        value: T?
    ): XdQuery<XdIssue> {
        // The raw entity is wrapped as an XdField; a null value passes through as null, so issues
        // can be searched by an empty value.
        return filterIssuesByValue(issues, prototype as XdAbstractCustomFieldPrototype, value?.toXd<XdField>())
    }

    override fun selectValues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype) : XdQuery<XdField> {
        // Distinct elements reached from the issues through the link named by prototype.id.
        return issues.flatMapDistinct(prototype.id, XdField)
    }

    override fun getValues(issue: Entity, prototype: Entity): Iterable<Any> {
        val value = getValue(issue, prototype)
        if (value != null) {
            return listOf(value)
        }
        return emptyList()
    }

    override fun getValue(issue: Entity, prototype: Entity): T? {
        val id = prototype.toXd<XdAbstractCustomFieldPrototype>().id
        return issue.getLink(id) as T?
    }

    override fun setValues(issue: Entity, prototype: Entity, values: Iterable<Any?>?) {
        // Only the first value is kept, and a null or empty iterable clears the value. Example:
        // [A, B] sets A.
        setValue(issue, prototype, values?.firstOrNull() as T?)
    }

    override fun setValue(issue: Entity, prototype: Entity, value: T?) {
        val id = prototype.toXd<XdAbstractCustomFieldPrototype>().id
        // The same id is passed as both link names of the many-to-one association.
        UndirectedAssociationSemantics.setManyToOne(value, id, id, issue)
    }

    override fun isMultiValue(): Boolean {
        return false
    }

    override fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean {
        if (!super.canSetValue(issue, prototype, value)) {
            return false
        }
        // The issue's own project decides which bundle the value must come from.
        val prototypeOrField = prototype.getProjectCustomField(issue.project)
        if (prototypeOrField is XdBundleProjectCustomField) {
            if (value != null) {
                val xdField = value.toXdEntity() as? XdField
                // A value that is not an XdField entity is rejected.
                return if (xdField == null) {
                    false
                } else {
                    prototypeOrField.bundle.children.contains(xdField)
                }
            }
            // null is accepted only when the project field may be empty.
            return prototypeOrField.canBeEmpty
        }
        // Project fields that are not bundle-based accept no value here.
        return false
    }

    override fun addValue(issue: Entity, prototype: Entity, value: Any) {
        SingleValueTypeUtil.addValue(issue, prototype, value)
    }

    override fun removeValue(issue: Entity, prototype: Entity, value: Any) {
        SingleValueTypeUtil.removeValue(issue, prototype, value)
    }
}
