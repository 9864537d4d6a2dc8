/*
 * When a hub team is created, this adds the team's group to the assignee users bundle of each
 * project whose team it is, and logs a warning for projects without a suitable field.
 */
package jetbrains.charisma.customfields.ring

import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.persistent.security.ringTeamApi
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.ring.HubProjectTeamListener
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asSequence
import mu.KLogging
import org.springframework.stereotype.Component

@Component("teamToAssigneeListener")
class TeamToAssigneeListener : HubProjectTeamListener {
    companion object: KLogging()

    override fun hubTeamCreated(hubTeam: Entity) {
        /**
         * The body runs only when excludeTeamGroups returns an empty result for this single team.
         */
        if (ringTeamApi.excludeTeamGroups(listOf(hubTeam)).isEmpty()) {
            // This scans every project and keeps only those whose project team is the new team
            // entity.
            XdProject.all().asSequence().filter { ringTeamApi.getProjectTeam(it.entity) == hubTeam }.forEach {
                // A project with no user-type field goes to the elvis branch and logs a warning
                // instead of failing.
                assigneeFieldLocator.getAssigneeFieldBundle(it)?.let {
                    it.groups.add(hubTeam.toXd() as XdUserGroup)
                } ?: logger.warn("Project team ${(hubTeam.toXd() as XdUserGroup).name} won't be added to assignees: no suitable field found")
            }
        }
    }
}
