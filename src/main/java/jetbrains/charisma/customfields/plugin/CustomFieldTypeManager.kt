package jetbrains.charisma.customfields.plugin

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The registry of field types (every XdCustomFieldType bean). A prototype stores its type as the type's
 * getTypeName(); REST clients name a type by its name ("enum[1]"): getType accepts both.
 */
@Component("customTypesManager")
class CustomFieldTypeManager {
    @Autowired(required = false)
    var fieldTypes: List<XdCustomFieldType<*>> = emptyList()

    val types: Collection<XdCustomFieldType<*>>
        get() = fieldTypes

    fun getType(typeName: String): XdCustomFieldType<*> =
            fieldTypes.firstOrNull { it.getTypeName() == typeName }
                    ?: fieldTypes.firstOrNull { it.name == typeName }
                    ?: throw IllegalArgumentException("No custom field type $typeName")

    fun getTypeName(type: XdCustomFieldType<*>): String = type.getTypeName()
}
