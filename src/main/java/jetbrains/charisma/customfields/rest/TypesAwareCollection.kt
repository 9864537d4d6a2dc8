package jetbrains.charisma.customfields.rest

import jetbrains.charisma.plugins.CustomFieldType
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The REST wrappers of the field types: for a field type, the [CustomFieldTypeAware] that wraps its project fields,
 * issue fields and defaults. R is the REST class and X the entity class of the collection's bundles.
 */
@Component("typesAwareCollection")
class TypesAwareCollection<R, X> {
    @Autowired(required = false)
    var typeAwares: List<CustomFieldTypeAware> = emptyList()

    fun getTypeAware(type: CustomFieldType<*, *>): CustomFieldTypeAware =
            typeAwares.firstOrNull { type in it.getSupportedCustomFieldTypes() }
                    ?: throw IllegalArgumentException("No REST wrappers for custom field type ${type.name}")
}
