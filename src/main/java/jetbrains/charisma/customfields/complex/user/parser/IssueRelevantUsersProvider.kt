/*
 * Collects the users tied to an issue and decides whether a given user may read it, implementing
 * RelevantUsersProvider for the issue entity type. extractUsers gathers the owner, the last
 * updater, every user held in the project's user-type custom fields, and the comment authors. It
 * returns them as one mutable list. Accessibility has a separate path for drafts.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.RelevantUsersProvider
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.comments
import jetbrains.youtrack.persistent.isAccessible
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class IssueRelevantUsersProvider : RelevantUsersProvider<XdIssue> {

    override val entityType: String
        get() = XdIssue.entityType

    override fun extractProject(container: XdIssue): XdProject {
        return container.project
    }

    /**
     * The owner must be non-null here because of the !! assertion. Sources are deduplicated only
     * within themselves, not across each other. For example, an owner who also commented appears
     * twice.
     */
    override fun extractUsers(container: XdIssue): MutableList<XdUser> {
        val result = arrayListOf<XdUser>()
        result.add(container.permittedOwner!!)
        result.add(container.updatedBy)
        (XdUserProjectCustomField.all() intersect container.project.fields).mapDistinct(XdProjectCustomField::prototype).asSequence().forEach {
            result.addAll(it.getValues(container) as Iterable<XdUser>)
        }

        // System and service accounts are excluded from comment authors only, not from the owner,
        // updater or field values.
        result.addAll(container.comments.mapDistinct(XdIssueComment::author).query(
                (XdUser::isSystem ne true) and (XdUser::isService ne true)).asSequence())

        return result
    }

    /**
     * A draft is readable by anyone holding READ_ISSUE in its project. Any other issue, and a
     * draft failing that check, falls through to the issue's own READ check.
     */
    override fun isAccessible(container: XdIssue, user: XdUser): Boolean {
        return (container.isDraft && user.hasPermissionInProject(Permission.READ_ISSUE, container.project)) || container.isAccessible(Operation.READ, user)
    }
}
