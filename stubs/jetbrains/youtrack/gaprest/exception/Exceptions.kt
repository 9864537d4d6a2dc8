// Stand-in for the host's gap REST framework (jetbrains.youtrack.gaprest.exception): client errors whose message is
// a localization key of the module's messages (with arguments), and the required-property check.
package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.l10n.localizer
import kotlin.reflect.KProperty1

internal fun localized(key: String, args: Array<out Any?>): String =
    runCatching { localizer.localizedMsg(key, *args) }.getOrNull() ?: key

/** 400 with the localized message of [key]. */
open class LocalizedBadRequestException(val key: String, vararg val args: Any?) : BadRequestException(localized(key, args))

/** 403 with the localized message of [key]. */
open class LocalizedForbiddenException(val key: String, vararg val args: Any?) : ForbiddenException(localized(key, args))

/** 400 about the property [field] of the entity class [entityClass]; [code] names the error kind. */
open class LocalizedFieldException(val field: String, val entityClass: Class<*>, val code: String, val key: String, vararg val args: Any?) :
    BadRequestException(localized(key, args))

/** Fails with 400 when the client did not provide [property] of [entity] or provided null. */
fun <E : Entity> require(entity: E, property: KProperty1<E, *>) {
    if (!entity.provides(property) || property.get(entity) == null) {
        throw BadRequestException("${jetbrains.gap.resource.http.GapJson.typeName(entity.javaClass)}.${property.name} is required")
    }
}

@JvmName("requireProperty")
fun <E : Entity> E.require(property: KProperty1<E, *>) = require(this, property)
