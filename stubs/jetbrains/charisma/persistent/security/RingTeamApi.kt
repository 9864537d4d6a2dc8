// Stand-in for the host's project teams (jetbrains.charisma.persistent.security): a project's team is the user
// group linked from the project as "team" (none unless set, e.g. with setProjectTeam).
package jetbrains.charisma.persistent.security

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.asSequence

class RingTeamApi {
    fun getProjectTeam(project: Entity): Entity? = project.getLink("team")

    fun setProjectTeam(project: Entity, team: Entity?) {
        DirectedAssociationSemantics.setToOne(project, "team", team)
    }

    /** The [groups] that are no project's team. */
    fun excludeTeamGroups(groups: Iterable<Entity>): List<Entity> {
        val teams = XdProject.all().asSequence().mapNotNull { getProjectTeam(it.entity) }.toSet()
        return groups.filter { it !in teams }
    }
}

val ringTeamApi = RingTeamApi()
