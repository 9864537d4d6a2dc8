/*
 * Defines the custom field type whose value is any number of user groups, stored on the issue
 * entity as a multi-valued link named by the field prototype's id. Reads fetch that link set
 * directly, while writes go through MultiValueTypeUtil. Validation in canSetValue, query filtering
 * and value selection all address the same link name. As a result, the issue queries and the
 * stored values stay consistent.
 */
package jetbrains.charisma.customfields.complex.group

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.MultiValueTypeUtil
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.group.parser.ParserMultiGroupField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.db.util.toXdEntity

import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union

import org.springframework.stereotype.Component

@Component("multiGroupFieldType")
class MultiGroupFieldType : GroupFieldType<Iterable<Entity>>() {
    @PostConstruct
    fun init() {
        // Registers the type name and its localization key when the Spring bean is initialised,
        // before any installer or lookup uses them.
        setName("group[*]")
        setLocalizationId("youtrack.customfieldtype.multiplegroup")
    }

    override fun createInstaller(): CustomFieldInstaller =
            object : CustomFieldKeyWordInstaller<ParserMultiGroupField>(this@MultiGroupFieldType) {
                override fun toField(entity: XdCustomFieldPrototype): ParserMultiGroupField {
                    return ParserMultiGroupField(entity)
                }
            }

    /**
     * Returns every group currently linked under the prototype's id; an issue with no groups
     * yields an empty iterable.
     */
    override fun getValue(issue: Entity, prototype: Entity): Iterable<Entity> {
        return issue.getLinks(prototype.toXd<XdCustomFieldPrototype>().id)
    }

    override fun setValue(issue: Entity, prototype: Entity, values: Iterable<Entity>?) {
        MultiValueTypeUtil.setValue(issue, prototype, values)
    }

    override fun addValue(issue: Entity, prototype: Entity, value: Any) {
        // The cast throws ClassCastException when the caller passes something other than an
        // Entity.
        MultiValueTypeUtil.addValue(issue, prototype, value as Entity)
    }

    override fun removeValue(issue: Entity, prototype: Entity, value: Any) {
        MultiValueTypeUtil.removeValue(issue, prototype, value as Entity)
    }

    override fun setValues(issue: Entity, prototype: Entity, values: Iterable<Any?>?) {
        // Non-Entity elements and nulls are dropped, so [groupA, "x", null] stores only groupA; a
        // null list is passed on as null.
        setValue(issue, prototype, values?.filterIsInstance<Entity>())
    }

    /**
     * The base check must pass first, and the field must be attached to the issue's project, or
     * the value is rejected.
     */
    override fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean {
        if (!super.canSetValue(issue, prototype, value)) {
            return false
        }

        val projectCustomField = prototype.getProjectCustomField(issue.project) ?: return false
        return when (value) {
            null -> projectCustomField.canBeEmpty
            is Iterable<*> -> when {
                // An empty iterable, or one whose first element is null, counts as empty and is
                // allowed only when the project field can be empty.
                value.firstOrNull() == null -> projectCustomField.canBeEmpty
                else -> value.all { it?.toXdEntity() is XdUserGroup }
            }
            else -> false
        }
    }

    override fun isMultiValue(): Boolean = true

    /**
     * A null value matches issues that have no link under this field; otherwise each group adds
     * its matching issues to a running union.
     */
    override fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: Iterable<Entity>?): XdQuery<XdIssue> {
        val id = prototype.id
        if (value == null) {
            return issues.query(LinkEqual(id, null))
        }
        // union of the issues linked to any of the given groups
        var filtered: XdQuery<XdIssue> = (null as Iterable<Entity>?).asQuery(XdIssue)
        value.forEach {
            filtered = filtered.union(issues.query(LinkEqual(id, it)))
        }
        return filtered
    }

    /**
     * Single-group variant over raw entities. A null value passes LinkEqual with null, like the
     * null branch above.
     */
    fun filterIssues(issues: Iterable<Entity>, prototype: Entity, value: Entity?): Iterable<Entity> {
        return issues.asQuery(XdIssue)
                .query(LinkEqual(prototype.toXd<XdCustomFieldPrototype>().id, value))
                .entityIterable
    }

    override fun getValues(issue: Entity, prototype: Entity): Iterable<Any> {
        return getValue(issue, prototype)
    }

    /**
     * Flattens the links of all given issues into one distinct iterable, so a group shared by
     * several issues appears once.
     */
    override fun selectValues(issues: Iterable<Entity>, prototype: Entity): Iterable<Entity> =
            issues.asQuery(XdIssue)
                    .flatMapDistinct(prototype.toXd<XdCustomFieldPrototype>().id, XdIssue)
                    .entityIterable
}
