// Stand-in for the host's Hub (Ring) API (jetbrains.youtrack.api.ring): project teams and their listeners.
// Hub is off unless the system property "hub.enabled" is true (jetbrains.youtrack.config.ringConfig).
package jetbrains.youtrack.api.ring

import jetbrains.exodus.entitystore.Entity
import org.springframework.stereotype.Component

interface HubProjectTeamListener {
    /** A project team (a user group) was created in Hub. */
    fun hubTeamCreated(hubTeam: Entity)
}

interface RingTeamApi {
    /** The team (user group) of the project, if any. */
    fun getProjectTeam(project: Entity): Entity?
}

@Component("ringTeamApi")
class RingTeamApiImpl : RingTeamApi {
    override fun getProjectTeam(project: Entity): Entity? =
        jetbrains.charisma.persistent.security.ringTeamApi.getProjectTeam(project)
}
