// Stand-in for the host's gap REST framework (jetbrains.gap.resource.components.impl.delegate): sub-resources over
// the value of a property (a single value, updated from the sent one when it is an entity, or an iterable read as a list).
package jetbrains.gap.resource.components.impl.delegate

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.isAccessible
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KProperty1

/** Serves the value of the property (GET); an entity value is updated from the sent one (POST). */
class SingleValueResource(val parent: Any, val property: KProperty1<*, *>) {
    @Suppress("UNCHECKED_CAST")
    @javax.ws.rs.GET
    fun get(): Any? = (property as KProperty1<Any, Any?>).get(parent)

    @javax.ws.rs.POST
    fun update(that: Entity): Any? = (get() as? Entity ?: throw javax.ws.rs.NotAllowedException("GET")).also { it.updateFrom(that) }
}

/** Serves the elements of an iterable property that the filter lets through (GET). */
class IterableValueResource(val parent: Any, val property: KProperty1<*, *>, val filter: ((Any?, Any?) -> Boolean)?) {
    @Suppress("UNCHECKED_CAST")
    @javax.ws.rs.GET
    fun getAll(): List<Any?> = ((property as KProperty1<Any, Any?>).get(parent) as? Iterable<Any?> ?: emptyList())
        .filter { filter?.invoke(parent, it) ?: isAccessible(it) }
}

class SingleValueResourceFactory<T> : ResourceFactory {
    override fun getSubResource(parent: Any, property: KProperty1<*, *>, meta: MetaData<*, *>?): Any = SingleValueResource(parent, property)
}

class IterableValueResourceFactory : ResourceFactory {
    override fun getSubResource(parent: Any, property: KProperty1<*, *>, meta: MetaData<*, *>?): Any =
        IterableValueResource(parent, property, meta?.info?.securityFilter)
}
