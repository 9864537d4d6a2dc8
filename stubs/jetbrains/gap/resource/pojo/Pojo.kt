// Stand-in for the host's gap REST framework (jetbrains.gap.resource.pojo): plain values posted by clients, their
// adaptation to entity classes, and the error about one property of a posted entity.
package jetbrains.gap.resource.pojo

import javax.ws.rs.BadRequestException

/** A plain (untyped) value posted by a client: its properties by name. */
open class POJO(val properties: MutableMap<String, Any?> = LinkedHashMap())

/** The posted value as an instance of [cls]: the properties set on a new instance (an entity gets them provided). */
fun <T> POJO.adapt(cls: Class<T>): T {
    val instance = jetbrains.youtrack.gaprest.db.XodusDatabase.newInstance(cls)
    val entity = instance as? jetbrains.gap.resource.Entity
    properties.forEach { (name, value) ->
        if (entity != null) entity.providedValues[name] = value
        else runCatching { jetbrains.gap.resource.metadata.RestProperties.find(cls, name)?.set(instance, value) }
    }
    @Suppress("UNCHECKED_CAST")
    return instance as T
}

@JvmName("adaptValue")
fun <T> adapt(value: POJO, cls: Class<T>): T = value.adapt(cls)

/** 400 about the property [field] of [entityClass]; [code] names the error kind. */
open class FieldException(
    val field: String,
    val entityClass: Class<*>?,
    val code: String? = null,
    message: String? = null
) : BadRequestException(message ?: "$field: $code")
