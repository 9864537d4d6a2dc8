// Stand-in for the webr runtime's type converter (jetbrains.mps.webr.runtime.converter, the host's bean
// "typeConvertManager"): values to the text of a form or page and back; an entity is written as its id.
package jetbrains.mps.webr.runtime.converter

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.store.MemStore

open class TypeConvertManager {
    fun <T> toString(value: T?): String = when (value) {
        null -> ""
        is Entity -> value.id.toString()
        is Iterable<*> -> value.joinToString(",") { toString(it) }
        else -> value.toString()
    }

    @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    fun <T> fromString(text: String?, type: Class<T>): T? {
        if (type == java.lang.Boolean::class.java) return (text == "true" || text == "on") as T
        if (text.isNullOrEmpty()) return if (type == String::class.java) text as T? else null
        return when (type) {
            Entity::class.java -> MemStore.findById(text)
            java.lang.Integer::class.java -> text.toInt()
            java.lang.Long::class.java -> text.toLong()
            java.lang.Float::class.java -> text.toFloat()
            java.lang.Double::class.java -> text.toDouble()
            else -> text
        } as T?
    }

    companion object {
        @JvmField val INSTANCE = TypeConvertManager()
    }
}
