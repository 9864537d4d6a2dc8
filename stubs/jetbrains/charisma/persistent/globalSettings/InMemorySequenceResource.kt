// Stand-in for the host's gap REST resources (jetbrains.charisma.persistent.globalSettings): a read-only resource over
// entities that are computed, not stored (GET list / GET {id}, and the sub-resources of their properties).
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.NotFoundException
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.impl.SubResources
import jetbrains.gap.resource.isAccessible

abstract class InMemorySequenceResource<T : Entity> {
    @javax.ws.rs.GET
    abstract fun getAll(): Sequence<T>

    @javax.ws.rs.GET
    @javax.ws.rs.Path("{id}")
    fun get(@javax.ws.rs.PathParam("id") id: String): T = getAll().filter { isAccessible(it) }.firstOrNull { it.id == id } ?: throw NotFoundException()

    /** The sub-resource of the property [property] of the entity [id] (e.g. `customFields/{id}/value`). */
    @javax.ws.rs.Path("{id}/{property}")
    fun getSubResource(@javax.ws.rs.PathParam("id") id: String, @javax.ws.rs.PathParam("property") property: String): Any =
        SubResources.of(get(id), property)
}
