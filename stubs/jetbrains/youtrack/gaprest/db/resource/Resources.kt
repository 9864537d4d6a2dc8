// Stand-in for the host's gap REST database layer (jetbrains.youtrack.gaprest.db.resource): resources over stored
// entities: a root collection of an Xd type, a child collection of an entity, sub-resource factories of links, and
// the finder of stored values given by a client.
package jetbrains.youtrack.gaprest.db.resource

import javax.ws.rs.DELETE
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecurityFilter
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceResource
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.StoreProvider
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.gaprest.db.util.save
import kotlinx.dnq.XdEntity
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

/**
 * The root collection of the stored entities of [typeMapping] (GET list / GET {id} / POST / POST {id} / DELETE {id}
 * as plain operations; the do* hooks are what subclasses override).
 */
abstract class XodusRootEntitySequenceResource<E : DatabaseEntity, X : XdEntity>(
    val storeProvider: StoreProvider,
    val typeMapping: TypeMapping,
    val entityToWrappedFilter: SecurityFilter = defaultSecurityFilter
) {
    protected open fun assertAccess() {}

    protected open fun assertUpdateAccess() {}

    /** The entities the filter lets through. */
    @Suppress("UNCHECKED_CAST")
    open fun filterAll(): Sequence<E> =
        typeMapping.all().asSequence().map { typeMapping.wrap(it) as E }.filter { entityToWrappedFilter(null, it) }

    @GET
    open fun getAll(): Sequence<E> {
        assertAccess()
        return filterAll()
    }

    @GET
    @Path("{id}")
    open fun get(@PathParam("id") id: String): E {
        assertAccess()
        return filterAll().firstOrNull { it.id == id } ?: throw NotFoundException()
    }

    @POST
    open fun create(entity: E): E {
        assertUpdateAccess()
        return doCreate(entity)
    }

    @POST
    @Path("{id}")
    open fun update(@PathParam("id") id: String, entity: E): E {
        assertUpdateAccess()
        val target = get(id)
        if (target is Secured) target.assertUpdateAccess()
        target.updateFrom(entity)
        return target
    }

    @DELETE
    @Path("{id}")
    open fun delete(@PathParam("id") id: String) {
        assertUpdateAccess()
        val target = get(id)
        if (target is Secured) target.assertDeleteAccess()
        doDelete(target)
    }

    /** The sub-resource of the property [property] of the entity [id]. */
    @Path("{id}/{property}")
    fun getSubResource(@PathParam("id") id: String, @PathParam("property") property: String): Any =
        jetbrains.gap.resource.components.impl.SubResources.of(get(id), property)

    open fun doCreate(entity: E): E = entity.save(typeMapping.xdType)

    open fun doDelete(entity: E) = entity.delete()
}

/** The child collection [property] of [parent], holding stored entities of [targetType]. */
abstract class XodusChildEntitySequenceResource<P, E : DatabaseEntity>(
    parent: P,
    property: KMutableProperty1<P, Collection<E>>,
    meta: MetaData<P, Collection<E>>,
    val targetType: Class<out E>
) : ChildEntitySequenceResource<P, E>(parent, property, meta) {
    override fun doCreate(entity: E): E {
        val saved = if (entity.isStored) entity else entity.save()
        return super.doCreate(saved)
    }

    override fun doDelete(entity: E) = XodusDatabase.attached(entity).delete()
}

/** Serves the collection property of an entity as a child resource made by [getSubResourceForEntity]. */
abstract class ChildEntitySequenceResourceFactory<P, E : DatabaseEntity>(val targetType: Class<out E>) : ResourceFactory {
    abstract fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, Collection<E>>, meta: MetaData<P, Collection<E>>): Any

    @Suppress("UNCHECKED_CAST")
    override fun getSubResource(parent: Any, property: KProperty1<*, *>, meta: MetaData<*, *>?): Any =
        getSubResourceForEntity(parent as P, property as KMutableProperty1<P, Collection<E>>, meta as MetaData<P, Collection<E>>)
}

/** Serves the to-one link [property] of an entity as a [ChildLink]. */
abstract class ChildLinkResourceFactory<P, C>(val property: KProperty1<P, C?>? = null) : ResourceFactory {
    open fun getLink(parent: P): C? = property?.get(parent)

    @Suppress("UNCHECKED_CAST")
    override fun getSubResource(parent: Any, property: KProperty1<*, *>, meta: MetaData<*, *>?): Any =
        object : ChildLink<P, C>(parent as Entity, property as KProperty1<P, C?>, meta) {
            override fun doGet(): C? = getLink(parent as P)
        }
}

/** Finds the stored counterparts of values a client gives for a property of [parent]. */
interface XodusEntityFinder<P, V : DatabaseEntity> {
    val parent: P

    /** The stored value for [value], after the access check. */
    fun find(value: V): V? = doFind(value)?.also { assertCanAccess(it) }

    fun doFind(value: V): V? = doFind(parent, value)

    fun doFind(parent: P, value: V): V? = findDatabaseEntity(value)

    @Suppress("UNCHECKED_CAST")
    fun doFind(parent: P, value: DatabaseEntity, clazz: Class<out V>): V? {
        val entity = if (value.isStored) value.entity else XodusDatabase.findEntity(value.id) ?: return null
        return XodusDatabase.wrap(clazz, entity)
    }

    @Suppress("UNCHECKED_CAST")
    fun findDatabaseEntity(value: DatabaseEntity): V? = runCatching { XodusDatabase.attached(value) as V }.getOrNull()

    /** How [value] is identified in error messages. */
    fun tryGetIdentificator(value: DatabaseEntity): String = value.id

    fun assertCanAccess(entity: V?) {
        if (entity is Secured) entity.assertAccess()
    }
}
