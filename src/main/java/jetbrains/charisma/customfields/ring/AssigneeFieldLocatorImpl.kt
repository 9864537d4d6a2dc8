/*
 * Picks the user-type custom field that acts as a project's assignee field and returns its users
 * bundle.
 */
package jetbrains.charisma.customfields.ring

import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.predefined.getIssueAssignee
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.customfields.ring.AssigneeFieldLocator
import kotlinx.dnq.query.filterIsInstance
import kotlinx.dnq.toXd
import kotlinx.dnq.query.firstOrNull
import org.springframework.stereotype.Component

@Component("assigneeFieldLocator")
class AssigneeFieldLocatorImpl : AssigneeFieldLocator {
    /**
     * Entry point for raw entities: it wraps the project, calls the typed overload and unwraps the
     * resulting bundle.
     */
    override fun getAssigneeFieldBundle(project: Entity): Entity? = getAssigneeFieldBundle(project.toXd<XdProject>())?.entity

    fun getAssigneeFieldForProject(project: XdProject): XdUserProjectCustomField? {
        // Uses the predefined assignee field in this project when it is a user field. If it is
        // absent or of another type, this takes the first user field attached to the project, or
        // returns null.
        return getIssueAssignee().getProjectField(project) as? XdUserProjectCustomField ?: project.fields.filterIsInstance(XdUserProjectCustomField).firstOrNull()
    }

    fun getAssigneeFieldBundle(project: XdProject): XdUsersBundle? {
        return getAssigneeFieldForProject(project)?.bundle
    }
}
