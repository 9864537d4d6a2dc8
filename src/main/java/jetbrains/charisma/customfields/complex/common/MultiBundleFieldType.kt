/*
 * Base type for custom fields that hold several bundle elements per issue. Values are read as the
 * issue's links whose name is the prototype id. Writes, additions and removals go through
 * MultiValueTypeUtil, and setValues casts untyped input onto the same path. Validation checks the
 * project field's emptiness rule and bundle membership. The query helpers filter issues by linked
 * values or collect the distinct linked fields.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.main.isEmpty
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union
import kotlinx.dnq.toXd

abstract class MultiBundleFieldType<T : Entity, F : XdField> : BundleCustomFieldType<Iterable<T>, F>() {

    /**
     * The link name is the prototype's id; the links are cast to T unchecked, so a wrong element
     * type surfaces only when an element is used.
     */
    override fun getValue(issue: Entity, prototype: Entity): Iterable<T> {
        @Suppress("UNCHECKED_CAST")
        return issue.getLinks(prototype.toXd<XdAbstractCustomFieldPrototype>().id) as Iterable<T>
    }

    override fun getValues(issue: Entity, prototype: Entity): Iterable<Any?> {
        return getValue(issue, prototype)
    }

    override fun setValue(issue: Entity, prototype: Entity, values: Iterable<T>?) {
        MultiValueTypeUtil.setValue(issue, prototype, values)
    }

    override fun addValue(issue: Entity, prototype: Entity, value: Any) {
        MultiValueTypeUtil.addValue(issue, prototype, value as Entity)
    }

    override fun removeValue(issue: Entity, prototype: Entity, value: Any) {
        MultiValueTypeUtil.removeValue(issue, prototype, value as Entity)
    }

    override fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean {
        if (!super.canSetValue(issue, prototype, value)) {
            return false
        }
        // A prototype that is not a bundle field in the issue's project rejects every value.
        val field = prototype.getProjectCustomField(issue.project) as? XdBundleProjectCustomField
        return when {
            field == null -> false
            value == null -> field.canBeEmpty
            // An empty list is treated like null; otherwise each element must be an entity found
            // among the field's bundle children.
            value is Iterable<*> -> if (value.isEmpty()) {
                field.canBeEmpty
            } else {
                value.all {
                    field.bundle.children.contains((it as? Entity)?.toXd<XdField>())
                }
            }
            else -> false
        }
    }

    /**
     * Allows user to set multiple values.
     * @param issue - Issue instance.
     * @param prototype - CustomFieldPrototype instance.
     * @param values - values to set.
     */
    override fun setValues(issue: Entity, prototype: Entity, values: Iterable<Any?>?) {
        @Suppress("UNCHECKED_CAST")
        setValue(issue, prototype, values as Iterable<T>?)
    }

    override fun isMultiValue(): Boolean {
        return true
    }


    /**
     * A null or empty value selects issues with no link for this field. Otherwise the per-element
     * queries are unioned, so an issue matches if it links any given element: values A and B give
     * issues linked to A or to B.
     */
    override fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: Iterable<T>?): XdQuery<XdIssue> {
        val id = prototype.id
        return if (value == null || value.isEmpty()) {
            issues.query(LinkEqual(id, null))
        } else {
            var result = XdIssue.emptyQuery()
            for (element in value) {
                result = result.union(issues.query(LinkEqual(id, element)))
            }
            result
        }
    }

    /**
     * Follows the field's links from all given issues and drops duplicates, so each used value
     * appears once.
     */
    override fun selectValues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdField> {
        return issues.flatMapDistinct(prototype.id, XdField)
    }
}
