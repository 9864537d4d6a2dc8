/*
 * Serves a FieldType sequence property of CustomFieldSettings as a read-only sub-resource by
 * wrapping it in an anonymous InMemorySequenceResource.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.persistent.globalSettings.InMemorySequenceResource
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ReadOnlyResourceFactory

import kotlin.reflect.KProperty1

object FieldTypeResourceFactory : ReadOnlyResourceFactory<CustomFieldSettings, Sequence<FieldType>> {
    override fun getSubResourceForEntity(
            parent: CustomFieldSettings,
            property: KProperty1<CustomFieldSettings, Sequence<FieldType>>,
            filter: ((CustomFieldSettings, Any) -> Boolean)?
    ): Any? = object : InMemorySequenceResource<Entity>() {
        // The property is read from parent again on every call rather than captured once.
        override fun getAll(): Sequence<Entity> = property.get(parent)
    }
}
