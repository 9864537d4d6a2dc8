/*
 * Exposes the job as a POST endpoint under admin/moveProjectFieldJobs: the posted entity becomes a
 * MoveProjectFieldJob, and doApply runs its apply and returns it.
 */
package jetbrains.charisma.customfields.plugin

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EditComponent
import jetbrains.youtrack.gaprest.db.util.assertReadOnly

import kotlin.reflect.KClass

import org.springframework.stereotype.Service

@Service
@Path("admin/moveProjectFieldJobs")
class MoveProjectFieldPluginResource: EditComponent<MoveProjectFieldJob> {
    override fun getBaseType(): KClass<out MoveProjectFieldJob> = MoveProjectFieldJob::class

    /**
     * Left empty, so no check runs here; access is checked per project field inside apply.
     */
    override fun assertUpdateAccess() {}

    override fun doApply(entity: MoveProjectFieldJob): MoveProjectFieldJob {
        assertReadOnly()
        entity.apply()
        return entity
    }

    @POST
    @Produces("application/json")
    override fun post(entity: Entity?): Entity = super.post(entity)
}
