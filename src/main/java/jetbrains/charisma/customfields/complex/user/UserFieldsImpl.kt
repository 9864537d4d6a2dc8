/*
 * Answers assignee questions for projects and issues through the project's assignee field, as a
 * Spring bean named "userFields". Every lookup passes through getUserAssigneeField, so a null
 * project or an assignee field that is not a user field gives empty results instead of errors.
 * Entity overloads convert to XdProject and return raw entity iterables, and taboo-name checks go
 * to singleUserFieldType.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.complex.user.parser.UserFieldValue
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.predefined.getIssueAssignee
import jetbrains.charisma.service.UserFields
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.toXd

import org.springframework.stereotype.Component

@Component("userFields")
class UserFieldsImpl : UserFields {

    fun getAssignees(project: Entity): Iterable<Entity> = getAssignees(project.toXd<XdProject>()).entityIterable

    /**
     * Users come sorted from the field's bundle; with no field or no bundle an empty user query is
     * returned.
     */
    fun getAssignees(project: XdProject) = getAssigneeBundle(project)?.getSortedUsers() ?: XdUser.emptyQuery()

    fun getAssigneeGroups(project: XdProject) = getUserAssigneeField(project)?.bundle?.groups ?: XdUserGroup.emptyQuery()

    private fun getAssigneeBundle(project: XdProject?): XdUsersBundle? = getUserAssigneeField(project)?.bundle

    /**
     * Returns null for a null project, or when the assignee field's record for the project is not
     * a user project field.
     */
    private fun getUserAssigneeField(project: XdProject?): XdUserProjectCustomField? {
        if (project != null) {
            return (getIssueAssignee().getProjectField(project) as? XdUserProjectCustomField)
        }
        return null
    }

    fun getAssigneeGroups(project: Entity): Iterable<Entity> = getAssigneeGroups(project.toXd<XdProject>()).entityIterable

    fun getIssueAssignees(issue: XdIssue): Iterable<XdUser> {
        // Uses the issue's own project, so assignees follow whichever field that project defines.
        val assignee = getUserAssigneeField(issue.project)
        if (assignee != null) {
            // Values come from the shared prototype, read for this particular issue.
            return assignee.prototype.getValues(issue) as Iterable<XdUser>
        }
        return XdUser.emptyQuery().asIterable()
    }

    /**
     * Any user is wrapped as a parser value, with 0 passed as the second constructor argument.
     */
    override fun getUserValueForTabooName(user: XdUser): IFieldValue<*>? = UserFieldValue(user, 0)

    override fun isUserTabooName(name: String) = singleUserFieldType.isUserTabooName(name)
}
