/*
 * Handles POST requests that replace one bundle element with another. Both elements are resolved
 * from a ReplaceTask, and the old one must be deletable; both are then passed to XdField.merge,
 * and the response is 202 Accepted.
 */
package jetbrains.charisma.customfields.complex.common

import javax.ws.rs.BadRequestException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.Response
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.gaprest.db.util.assertReadOnly
import jetbrains.youtrack.gaprest.db.util.find

@Path("admin/bundleElementReplacer")
@Produces("application/json")
public class BundleElementsReplacerResource() : Resource<Entity> {

    @POST
    public fun post(task: ReplaceTask): Response {
        assertReadOnly()
        // Both elements must be given; a null reference throws before any lookup or merge.
        val oldElement =
                task.oldElement!!.find()
        val newElement =
                task.newElement!!.find()
        // A non-deletable old element yields 400 Bad Request, and nothing is merged.
        if (!oldElement.canDelete()) throw BadRequestException(Localization.cantReplaceBundleElement())
        XdField.merge(oldElement.xdEntity, newElement.xdEntity)
        return Response.accepted().build()
    }
}
