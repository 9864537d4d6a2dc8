// Stand-in for the host's gap REST framework (jetbrains.gap.resource.pojo): plain values posted by clients, their
// adaptation to entity classes, and the error about one property of a posted entity.
package jetbrains.gap.resource.pojo

import javax.ws.rs.BadRequestException

/** A plain (untyped) value posted by a client: its properties by name (an entity read from a request is one). */
interface POJO {
    val properties: MutableMap<String, Any?>
}

/** The posted value as an instance of [cls]: an entity gets the properties provided, another class gets them set. */
fun <T> POJO.adapt(cls: Class<T>): T {
    if (jetbrains.gap.resource.Entity::class.java.isAssignableFrom(cls)) {
        @Suppress("UNCHECKED_CAST")
        return jetbrains.gap.resource.http.GapJson.newDetached(cls).also { it.providedValues.putAll(properties) } as T
    }
    val instance = jetbrains.youtrack.gaprest.db.XodusDatabase.newInstance(cls)
    properties.forEach { (name, value) -> runCatching { jetbrains.gap.resource.metadata.RestProperties.find(cls, name)?.set(instance, value) } }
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
