// Stand-in for the host's gap REST framework (jetbrains.gap.resource.components.impl.entity): the sub-resource over
// a collection property of an entity (list, add, remove) and its element resource.
package jetbrains.gap.resource.components.impl.entity

import javax.ws.rs.DELETE
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.isAccessible
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KMutableProperty1

abstract class ChildEntitySequenceResource<P, E : Entity>(
    val parent: P,
    val property: KMutableProperty1<P, Collection<E>>,
    val meta: MetaData<P, Collection<E>>
) {
    /** The elements the security filter lets through. */
    @GET
    open fun getAll(): Sequence<E> {
        val filter = meta.info.securityFilter
        return property.get(parent).asSequence().filter { filter?.invoke(parent, it) ?: isAccessible(it) }
    }

    open fun getElement(id: String): E = getAll().firstOrNull { it.id == id } ?: throw NotFoundException()

    /** Adds an element given by the client. */
    open fun doApply(entity: E): E = doCreate(entity)

    @POST
    fun post(entity: E): E = doApply(entity)

    @Path("{id}")
    fun element(@PathParam("id") id: String): Any = getElementResource(getElement(id))

    open fun doCreate(entity: E): E {
        property.set(parent, property.get(parent) + entity)
        return entity
    }

    open fun doDelete(entity: E) {
        property.set(parent, property.get(parent).filter { it.id != entity.id })
    }

    open fun getElementResource(element: E): Any = ChildEntitySequenceElementResource(element, this, meta)
}

open class ChildEntitySequenceElementResource<P, E : Entity>(
    val element: E,
    val resource: ChildEntitySequenceResource<P, E>,
    val meta: MetaData<P, Collection<E>>
) {
    @GET
    open fun doGet(): E? = element

    /** Updates the element with the properties the client sent. */
    @POST
    fun update(value: E): E? = doGet()?.also { jetbrains.gap.resource.http.ValueResource.update(it, value) }

    @PUT
    fun replace(value: E?): E? = doSet(value)

    /** Replaces the element with [value] (or removes it when null). */
    open fun doSet(value: E?): E? {
        resource.doDelete(element)
        return value?.let { resource.doApply(it) }
    }

    /** Removes the element, when the user may delete it. */
    @DELETE
    open fun delete() {
        (element as? jetbrains.gap.resource.Secured)?.assertDeleteAccess()
        resource.doDelete(element)
    }
}
