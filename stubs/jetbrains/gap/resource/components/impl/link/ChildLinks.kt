// Stand-in for the host's gap REST framework (jetbrains.gap.resource.components.impl.link): sub-resources over a
// link property of an entity: to-one (get/set) and to-many (list/add/remove, element resources).
package jetbrains.gap.resource.components.impl.link

import javax.ws.rs.DELETE
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.isAccessible
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

/** The to-one link [linkProperty] of [entity]. */
abstract class ChildLink<P, C>(val entity: Entity, val linkProperty: KProperty1<P, C?>, val linkMeta: MetaData<*, *>?) {
    @Suppress("UNCHECKED_CAST")
    @GET
    open fun doGet(): C? = linkProperty.get(entity as P)

    /** The stored counterpart of a value given by the client. */
    open fun doFind(value: C): C? = value

    @Suppress("UNCHECKED_CAST")
    @POST
    open fun doSet(value: C?): C? {
        val found = value?.let { doFind(it) ?: throw NotFoundException() }
        (linkProperty as? KMutableProperty1<P, C?>)?.set(entity as P, found) ?: throw UnsupportedOperationException("${linkProperty.name} is read-only")
        return found
    }
}

/** The to-many link [linkProperty] of [entity]. */
open class ChildLinkSequenceResource(val entity: Entity, val linkProperty: KProperty1<*, *>, val linkMeta: MetaData<*, *>?) {
    @Suppress("UNCHECKED_CAST")
    private val collection: MutableCollection<DatabaseEntity>
        get() = (linkProperty as KProperty1<Any, Any?>).get(entity) as? MutableCollection<DatabaseEntity>
            ?: throw UnsupportedOperationException("${linkProperty.name} is not a mutable collection")

    @GET
    open fun getAll(): List<DatabaseEntity> {
        val filter = linkMeta?.info?.securityFilter
        return collection.filter { filter?.invoke(entity, it) ?: isAccessible(it) }
    }

    open fun doFind(value: DatabaseEntity): DatabaseEntity? = value

    @POST
    open fun add(value: DatabaseEntity): DatabaseEntity {
        val found = doFind(value) ?: throw NotFoundException()
        collection.add(found)
        // the stored entity, not the sent copy
        return if (found.isStored || found.id.isEmpty()) found else XodusDatabase.attached(found)
    }

    open fun remove(value: DatabaseEntity) {
        collection.remove(value.takeIf { it.isStored } ?: doFind(value) ?: throw NotFoundException())
    }

    @Path("{id}")
    open fun getElement(@PathParam("id") id: String): Any = getElementResource(getAll().firstOrNull { it.id == id } ?: throw NotFoundException())

    open fun getElementResource(element: DatabaseEntity): Any = ChildLinkSequenceElementResource(element, this, linkMeta)
}

open class ChildLinkSequenceElementResource(val element: DatabaseEntity, val resource: ChildLinkSequenceResource, val meta: MetaData<*, *>?) {
    @GET
    open fun doGet(): DatabaseEntity? = element

    @DELETE
    open fun delete() = resource.remove(element)
}

/** Serves a to-many link property as a [ChildLinkSequenceResource]. */
open class ChildLinkSequenceResourceFactory : ResourceFactory {
    override fun getSubResource(parent: Any, property: KProperty1<*, *>, meta: MetaData<*, *>?): Any =
        ChildLinkSequenceResource(parent as Entity, property, meta)
}
