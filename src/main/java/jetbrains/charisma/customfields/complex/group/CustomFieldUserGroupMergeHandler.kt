/*
 * Updates references to a user group when it is merged into another group or deleted. It covers
 * two places: the group values stored in issue custom fields, and the visibleTo and updatableBy
 * restrictions on project custom fields. visitCustomFields finds every issue that links to the old
 * group through a group field prototype. It passes that issue's current group values to a closure,
 * which returns the new list to store. mergeAccess then moves the access restrictions to the new
 * group, and hasUsages checks the same places without changing anything.
 */
package jetbrains.charisma.customfields.complex.group

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class CustomFieldUserGroupMergeHandler : UserGroupMergeHandler {
    /**
     * The old group is removed and the target is added only if it is not already there, so the
     * target never appears twice. For example, [from, to] becomes [to], and [from, X] becomes [X,
     * to].
     */
    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        visitCustomFields(from) { values ->
            values.toMutableList().also {
                it -= from
                if (!values.contains(to)) {
                    it += to
                }
            }
        }
        mergeAccess(from, to)
    }

    /**
     * Deletion only drops the group from issue values and does not add the successor there; the
     * successor only takes over the access restrictions.
     */
    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        visitCustomFields(deleted) { values ->
            values - deleted
        }
        mergeAccess(deleted, successor)
    }

    override fun hasUsages(group: XdUserGroup) =
        allGroupPrototypes.any {
            // A prototype counts as a usage when the group entity has at least one link under the
            // name given by that prototype's id.
            !group.entity.getLinks(it.id).isEmpty
        } || query(
            XdProjectCustomField,
            eq(XdProjectCustomField::updatableBy, group)
        ).isNotEmpty || query(
            XdProjectCustomField,
            eq(XdProjectCustomField::visibleTo, group)
        ).isNotEmpty

    /**
     * Call this after issue values have been rewritten, since each call of this method only
     * touches visibleTo and updatableBy.
     */
    private fun mergeAccess(from: XdUserGroup, to: XdUserGroup) {
        // Access granted to the "all users" group is stored as no restriction (null)
        val actualTo: XdUserGroup? = if (to.allUsersGroup) null else to
        query(XdProjectCustomField, eq(XdProjectCustomField::visibleTo, from)).asSequence().forEach {
            it.visibleTo = actualTo
        }
        query(XdProjectCustomField, eq(XdProjectCustomField::updatableBy, from)).asSequence().forEach {
            it.updatableBy = actualTo
        }
    }

    /**
     * The getter runs the query again on every access, returning each prototype once even if
     * several project fields share it.
     */
    private val allGroupPrototypes: Iterable<XdCustomFieldPrototype>
        get() = XdGroupProjectCustomField.all().mapDistinct(XdGroupProjectCustomField::prototype).asIterable()

    private fun visitCustomFields(
            from: XdUserGroup,
            closure: (Iterable<XdUserGroup>) -> Iterable<XdUserGroup>
    ) {
        // Only issues whose link named by the prototype id points at the old group are loaded.
        // Their values are narrowed to XdUserGroup before the closure sees them.
        allGroupPrototypes.forEach { prototype ->
            query(XdIssue, LinkEqual(prototype.id, from.entity)).asIterable().forEach { issue ->
                val values = prototype.getValues(issue)
                prototype.setValues(
                    issue,
                    closure(values.filterIsInstance<XdUserGroup>())
                )
            }
        }
    }
}
