/*
 * REST singleton with three read-only properties; each computes its sequence when read and
 * registers a resource factory for its sub-resource paths.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.util.SingletonEntity
import kotlin.reflect.KProperty1

/**
 * The root of admin/customFieldSettings: the custom fields (prototypes), the bundles of every kind and the
 * field types, each also served as a sub-resource.
 */
@RestPublic
open class CustomFieldSettings : SingletonEntity() {
    val customFields: Sequence<DatabaseEntity> by readOnlyDelegate { CustomFieldsResource().filterAll() }
            .resource(CustomFieldsResourceFactory)

    /**
     * The bundles come from the factory's getAll, which merges the bundles of every plug-in.
     */
    val bundles: Sequence<Bundle> by readOnlyDelegate { getBundlesResourceFactory().getAll() }
            .resource(getBundlesResourceFactory())

    val types: Sequence<FieldType> by readOnlyDelegate {
        // Hidden field types are left out of the list.
        customFieldTypesManager.types.asSequence().filter { !it.isHidden() }.map { FieldType(it) }
    }.resource(FieldTypeResourceFactory)

    private object CustomFieldsResourceFactory : ResourceFactory {
        // Each sub-resource request builds a fresh CustomFieldsResource, independent of the parent
        // and property.
        override fun getSubResource(parent: Any, property: KProperty1<*, *>, meta: MetaData<*, *>?): Any = CustomFieldsResource()
    }
}
