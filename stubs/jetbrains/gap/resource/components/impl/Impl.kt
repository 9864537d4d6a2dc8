// Stand-in for the host's gap REST framework (jetbrains.gap.resource.components.impl): the singleton root resource
// and the getter of sub-resources by property name.
package jetbrains.gap.resource.components.impl

import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.metadata.RestProperties
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

/** A root resource serving one entity (GET), made by [doGet]. */
interface SingletonRootEntityResource<T : Entity> {
    val baseType: KClass<out T>

    fun doGet(): T?

    @GET
    fun get(): T = (doGet() ?: throw NotFoundException()).also { if (it is Secured) it.assertAccess() }
}

/** Serves the sub-resource of a property of the entity [doGet] returns, by the property name. */
interface DelegateBasedSubResourceGetter<T> {
    fun doGet(): T?

    fun doGetSubResource(path: String): Any = SubResources.of(doGet() ?: throw NotFoundException(), path)

    @Path("{path}")
    fun getSubResource(@PathParam("path") path: String): Any = doGetSubResource(path)
}

object SubResources {
    /** The sub-resource of the property [name] of [entity]: made by its resource factory, else its value. */
    fun of(entity: Any, name: String): Any {
        val property = RestProperties.find(entity.javaClass, name) ?: throw NotFoundException("No property $name")
        property.resourceFactory?.let { factory ->
            @Suppress("UNCHECKED_CAST")
            return factory.getSubResource(entity, property.property as KProperty1<*, *>, property.meta) ?: throw NotFoundException()
        }
        return jetbrains.gap.resource.http.ValueResource.of(entity, property)
    }
}
