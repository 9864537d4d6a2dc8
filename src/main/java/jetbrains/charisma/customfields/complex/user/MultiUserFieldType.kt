/*
 * Defines the multi-user custom field type as a Spring component. An issue's values are entity
 * links named by the prototype id: reading goes straight to those links, and writing goes through
 * MultiValueTypeUtil. canSetValue checks candidates against the bundle of the field in the issue's
 * project. filterIssues and selectValues build queries over the same link name.
 */
package jetbrains.charisma.customfields.complex.user

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.MultiValueTypeUtil
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.util.toXdEntity

import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union

import org.springframework.stereotype.Component

@Component("multiUserFieldType")
class MultiUserFieldType : UserFieldType<Iterable<Entity>>() {
    @PostConstruct
    fun init() {
        name = "user[*]"
        localizationId = "youtrack.customfieldtype.multipleuser"
    }

    override fun createInstaller(): CustomFieldInstaller {
        return createInstaller(true)
    }

    override fun getValue(issue: Entity, prototype: Entity): Iterable<Entity> {
        // The link name is the prototype id, the same key filterIssues and selectValues query by.
        return issue.getLinks(prototype.toXd<XdCustomFieldPrototype>().id)
    }

    override fun getValues(issue: Entity, prototype: Entity): Iterable<Any> {
        return getValue(issue, prototype)
    }

    override fun setValue(issue: Entity, prototype: Entity, values: Iterable<Entity>?) {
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
        // A prototype not attached to the issue's project rejects every value.
        val field = prototype.getProjectCustomField(issue.project) as XdUserProjectCustomField? ?: return false
        if (value == null) {
            return field.canBeEmpty
        }
        if (value is Iterable<*>) {
            val allUsers = field.bundle.users
            val users = mutableListOf<XdUser>()
            for (item in value) {
                // Any item that is null or does not convert to an XdUser rejects the whole list,
                // e.g. [alice, null] fails at null.
                val user = item?.toXdEntity() as? XdUser ?: return false
                if (user !in allUsers) {
                    return false
                }
                users.add(user)
            }
            // An empty list is treated like null and is allowed only when the field may be empty.
            if (users.isEmpty()) {
                return field.canBeEmpty
            }
            return true
        }
        // Non-null values that are not iterable are never accepted.
        return false
    }

    override fun setValues(issue: Entity, prototype: Entity, values: Iterable<Any?>?) {
        // Items that are not entities are dropped without error; a null list stays null.
        setValue(issue, prototype, values?.filterIsInstance<Entity>())
    }

    override fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: Iterable<Entity>?): XdQuery<XdIssue> {
        val id = prototype.id
        if (value == null) {
            // A null value selects issues by a null link target, the empty-field case.
            return issues.query(LinkEqual(id, null as Entity?))
        }
        // Starts from a query over a null iterable, so an empty value returns this starting query
        // unchanged; values {a, b} give issues linked to a united with issues linked to b.
        var accumulator = (null as EntityIterable?).asQuery(XdIssue)
        for (it in value) {
            accumulator = accumulator.union(
                    issues.query(LinkEqual(id, it))
            )
        }
        return accumulator
    }

    override fun selectValues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdUser> {
        // Collects the distinct users linked under the prototype id across all the given issues.
        return issues.flatMapDistinct(prototype.id, XdUser)
    }

    override fun isMultiValue(): Boolean {
        return true
    }
}
