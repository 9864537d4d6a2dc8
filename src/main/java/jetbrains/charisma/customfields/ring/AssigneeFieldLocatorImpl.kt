package jetbrains.charisma.customfields.ring

import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.predefined.issueAssignee
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.filterIsInstance
import kotlinx.dnq.query.firstOrNull
import org.springframework.stereotype.Component

@Component("assigneeFieldLocator")
class AssigneeFieldLocatorImpl {
    fun getAssigneeFieldForProject(project: XdProject): XdUserProjectCustomField? {
        return issueAssignee.getProjectField(project) as? XdUserProjectCustomField ?: project.fields.filterIsInstance(XdUserProjectCustomField).firstOrNull()
    }

    fun getAssigneeFieldBundle(project: XdProject): XdUsersBundle? {
        return getAssigneeFieldForProject(project)?.bundle
    }
}
