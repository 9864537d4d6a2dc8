// Stand-in for the host's gap REST framework (jetbrains.gap.resource.components): factories of sub-resources of
// entity properties, and the replace-the-whole-list component.
package jetbrains.gap.resource.components

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KProperty1

/** Makes the sub-resource serving a property of an entity (the framework calls [getSubResource]). */
interface ResourceFactory {
    fun getSubResource(parent: Any, property: KProperty1<*, *>, meta: MetaData<*, *>?): Any?
}

/** A factory of read-only sub-resources over the value of [property] of [parent]. */
interface ReadOnlyResourceFactory<P, V> : ResourceFactory {
    fun getSubResourceForEntity(parent: P, property: KProperty1<P, V>, filter: ((P, Any) -> Boolean)?): Any?

    @Suppress("UNCHECKED_CAST")
    override fun getSubResource(parent: Any, property: KProperty1<*, *>, meta: MetaData<*, *>?): Any? {
        val filter = meta?.info?.securityFilter
        return getSubResourceForEntity(parent as P, property as KProperty1<P, V>, filter?.let { f -> { p: P, v: Any -> f(p, v) } })
    }
}

/** Replaces a whole list of entities (PUT): [doSet] gets the new list after [assertReplaceAccess]. */
interface SequenceReplacer<E : Entity> {
    fun assertReplaceAccess()

    fun doSet(newValue: List<E>): Sequence<E>

    fun doReplace(newValue: List<E>) {
        assertReplaceAccess()
        doSet(newValue)
    }

    @Suppress("UNCHECKED_CAST")
    @javax.ws.rs.PUT
    fun put(newValue: List<Entity>?) = doReplace((newValue ?: emptyList()) as List<E>)
}
