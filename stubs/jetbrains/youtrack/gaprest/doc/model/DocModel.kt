// Stand-in for the host's REST documentation model (jetbrains.youtrack.gaprest.doc.model): a container declares
// documented entities (with their properties) and resources (with their methods and sample requests); the model
// keeps what is declared. Texts are kept as the lambdas given and rendered by text(); sample files are read from
// the classpath next to the container class.
package jetbrains.youtrack.gaprest.doc.model

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

/** Builds a documentation text: paragraphs, lists, plain text (`+"text"`). */
class GapDocStringBuilder {
    val parts: MutableList<String> = ArrayList()

    operator fun String.unaryPlus() {
        parts += this
    }

    fun text(): String = parts.joinToString("\n")

    companion object {
        /** Renders a doc lambda: its own parts, then its result when it returns a string. */
        fun render(doc: (GapDocStringBuilder.() -> Any?)?): String? {
            doc ?: return null
            val builder = GapDocStringBuilder()
            val result = builder.doc()
            if (result is String) builder.parts += result
            return builder.text()
        }
    }
}

fun GapDocStringBuilder.p(text: () -> String) {
    parts += "<p>${text()}</p>"
}

fun GapDocStringBuilder.li(text: () -> String) {
    parts += "<li>${text()}</li>"
}

fun GapDocStringBuilder.list(items: GapDocStringBuilder.() -> Unit) {
    val inner = GapDocStringBuilder().apply(items)
    parts += "<ul>${inner.text()}</ul>"
}

typealias GapDoc = GapDocStringBuilder.() -> Any?

/** Something with a documentation text. */
abstract class GapDocumented {
    var doc: GapDoc? = null
    var title: (() -> String)? = null

    infix fun doc(doc: GapDoc) {
        this.doc = doc
    }

    fun title(title: () -> String) {
        this.title = title
    }

    fun docText(): String? = GapDocStringBuilder.render(doc)
}

/** A documented property of an entity. */
open class GapPropertyDocRef(val type: KClass<*>, val property: KProperty1<*, *>) : GapDocumented() {
    var primary: () -> Boolean = { false }
    var readOnly: () -> Boolean = { false }
    var default: (() -> Any?)? = null
    var returnType: Any? = null
    var returnTypes: Any? = null
    var returnTypeDoc: GapDoc? = null
    var subResource: GapSubResourceDocRef? = null

    fun primary(value: () -> Boolean) {
        primary = value
    }

    fun readOnly(value: () -> Boolean) {
        readOnly = value
    }

    fun default(value: () -> Any?) {
        default = value
    }

    fun default_(value: () -> Any?) {
        default = value
    }

    fun returnType(value: Any?) {
        returnType = value
    }

    fun returnTypes(value: Any?) {
        returnTypes = value
    }

    fun returnTypeDoc(value: GapDoc) {
        returnTypeDoc = value
    }

    fun subResource(init: GapSubResourceDocRef.() -> Unit) {
        subResource = GapSubResourceDocRef(property.name).apply(init)
    }
}

/** A documented entity class. */
open class GapEntityDocRef(val type: KClass<*>) : GapDocumented() {
    val properties: MutableList<GapPropertyDocRef> = ArrayList()
    val aliases: MutableList<Any?> = ArrayList()

    fun property(property: KProperty1<*, *>, init: GapPropertyDocRef.() -> Unit = {}): GapPropertyDocRef {
        check(properties.none { it.property == property }) { "Property $property has already been declared." }
        return GapPropertyDocRef(type, property).apply(init).also { properties += it }
    }

    fun alias(alias: Any?) {
        aliases += alias
    }
}

/** A sample request and response. */
open class GapSampleCommunication {
    var uri: (() -> String)? = null
    var requestBody: (() -> String?)? = null
    var responseBody: (() -> String?)? = null
    var description: (() -> String)? = null

    fun uri(uri: () -> String) {
        this.uri = uri
    }

    fun requestBody(body: () -> String?) {
        requestBody = body
    }

    fun responseBody(body: () -> String?) {
        responseBody = body
    }

    fun description(text: () -> String) {
        description = text
    }
}

/** A documented HTTP method of a resource. */
open class GapMethodDocRef(val method: String) : GapDocumented() {
    var permissions: GapDoc? = null
    val pathSegments: MutableMap<String, (() -> String)?> = LinkedHashMap()
    val samples: MutableList<GapSampleCommunication> = ArrayList()

    infix fun permissions(doc: GapDoc) {
        permissions = doc
    }

    fun pathSegment(name: String, doc: (() -> String)? = null) {
        pathSegments[name] = doc
    }

    fun sample(init: GapSampleCommunication.() -> Unit) {
        samples += GapSampleCommunication().apply(init)
    }
}

/** A documented resource: its methods by HTTP verb and kind. */
abstract class GapResourceDocRef(val path: String) : GapDocumented() {
    /** The name the resource is documented under. */
    abstract val name: String
    val methods: MutableList<GapMethodDocRef> = ArrayList()

    private fun method(name: String, init: GapMethodDocRef.() -> Unit) {
        methods += GapMethodDocRef(name).apply(init)
    }

    fun getAll(init: GapMethodDocRef.() -> Unit) = method("getAll", init)
    fun get(init: GapMethodDocRef.() -> Unit) = method("get", init)
    fun create(init: GapMethodDocRef.() -> Unit) = method("create", init)
    fun update(init: GapMethodDocRef.() -> Unit) = method("update", init)
    fun delete(init: GapMethodDocRef.() -> Unit) = method("delete", init)
}

/** A root resource at [path] serving [entityType] (of [type]). */
open class GapRootResourceDocRef(val type: KClass<*>, val entityType: KClass<*>, path: String) : GapResourceDocRef(path) {
    override val name: String get() = path
}

/** A sub-resource at [path] of an entity. */
open class GapSubResourceDocRef(path: String, val parentType: KClass<*>? = null, val entityType: KClass<*>? = null) : GapResourceDocRef(path) {
    override val name: String get() = parentType?.let { "${it.simpleName}/$path" } ?: path
}

/** A set of REST docs; [init] declares them on construction. */
open class GapDocContainer(init: GapDocContainer.() -> Unit) {
    val entities: MutableList<GapEntityDocRef> = ArrayList()
    val resources: MutableList<GapResourceDocRef> = ArrayList()

    init {
        init()
    }

    fun entity(type: KClass<*>, init: GapEntityDocRef.() -> Unit = {}): GapEntityDocRef =
        (entities.firstOrNull { it.type == type } ?: GapEntityDocRef(type).also { entities += it }).apply(init)

    inline fun <reified T : Any> entity(noinline init: GapEntityDocRef.() -> Unit): GapEntityDocRef = entity(T::class, init)

    fun resource(type: KClass<*>, entityType: KClass<*>, path: String, init: GapResourceDocRef.() -> Unit = {}): GapRootResourceDocRef =
        GapRootResourceDocRef(type, entityType, path).apply(init).also { resources += it }

    fun resource(type: KClass<*>, path: String, init: GapResourceDocRef.() -> Unit = {}): GapRootResourceDocRef = resource(type, type, path, init)

    inline fun <reified T : Any, reified E : Any> resource(path: String, noinline init: GapResourceDocRef.() -> Unit): GapRootResourceDocRef =
        resource(T::class, E::class, path, init)

    fun subResource(parentType: KClass<*>, entityType: KClass<*>, path: String, init: GapResourceDocRef.() -> Unit = {}): GapSubResourceDocRef =
        GapSubResourceDocRef(path, parentType, entityType).apply(init).also { resources += it }

    /** A sub-resource over the collection [property] of an entity. */
    fun subResource(property: KProperty1<*, *>, init: GapResourceDocRef.() -> Unit): GapSubResourceDocRef =
        subResource(runCatching { property.parameters.first().type.classifier as KClass<*> }.getOrDefault(Any::class), Any::class, property.name, init)

    inline fun <reified P : Any, reified E : Any> subResource(path: String, noinline init: GapResourceDocRef.() -> Unit): GapSubResourceDocRef =
        subResource(P::class, E::class, path, init)

    /** The text of the sample file [name] on the classpath (next to this container's class); empty when absent. */
    fun readFile(name: String): String =
        (javaClass.getResourceAsStream(name) ?: javaClass.classLoader.getResourceAsStream(name))?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
}
