// Stand-in for the host's gap REST framework (its JSON form): writes REST entities as JSON with the properties a
// client selects (`fields=id,name,values(id,name)`), each entity with its class name as `$type`; reads a posted JSON
// object as a detached entity of the expected class (or of the subclass its `$type` names), whose sent properties
// are the provided ones.
package jetbrains.gap.resource.http

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import javax.ws.rs.BadRequestException
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecurityFilter
import jetbrains.gap.resource.isAccessible
import jetbrains.gap.resource.metadata.RestProperties
import jetbrains.gap.resource.pojo.POJO
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AssignableTypeFilter
import java.lang.reflect.Modifier
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import org.springframework.cglib.proxy.Enhancer
import org.springframework.cglib.proxy.MethodInterceptor
import kotlin.reflect.full.allSupertypes
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaConstructor

/** A `fields=` selection: property name -> the selection of its value (null: the value's id and $type). */
class Fields(val names: Map<String, Fields?>) {
    companion object {
        fun parse(text: String?): Fields? {
            if (text.isNullOrBlank()) return null
            var i = 0
            fun level(): Fields {
                val map = LinkedHashMap<String, Fields?>()
                while (i < text.length && text[i] != ')') {
                    val start = i
                    while (i < text.length && text[i] !in ",()") i++
                    val name = text.substring(start, i).trim()
                    var sub: Fields? = null
                    if (i < text.length && text[i] == '(') { i++; sub = level(); i++ }
                    if (name.isNotEmpty()) map[name] = sub
                    if (i < text.length && text[i] == ',') i++
                }
                return Fields(map)
            }
            return level()
        }
    }
}

object GapJson {
    val mapper = ObjectMapper()
    private val nodes = JsonNodeFactory.instance

    /** The entity classes of the program (scanned once): `$type` names one of them. */
    val entityClasses: List<Class<*>> by lazy {
        val scanner = object : ClassPathScanningCandidateComponentProvider(false) {
            override fun isCandidateComponent(d: org.springframework.beans.factory.annotation.AnnotatedBeanDefinition) = d.metadata.isIndependent
        }
        scanner.addIncludeFilter(AssignableTypeFilter(Entity::class.java))
        scanner.findCandidateComponents("jetbrains").mapNotNull { runCatching { Class.forName(it.beanClassName) }.getOrNull() }
    }

    /** Creates one instance of each stored-entity class, so that each registers as the REST class of its Xd type. */
    fun registerDatabaseClasses() = entityClasses.filter { DatabaseEntity::class.java.isAssignableFrom(it) && !Modifier.isAbstract(it.modifiers) }
        .forEach { runCatching { XodusDatabase.newInstance(it) } }

    /** The name clients see for [cls]: the first named class up its hierarchy. */
    fun typeName(cls: Class<*>): String {
        var c = cls
        while (c.isAnonymousClass || c.simpleName.isEmpty() || "$$" in c.name) c = c.superclass
        return c.simpleName
    }

    // ---- writing ----

    fun write(value: Any?, fields: Fields?, filter: SecurityFilter? = null, parent: Any? = null): JsonNode = when (value) {
        null -> nodes.nullNode()
        is Entity -> if (isAccessible(value)) writeEntity(value, fields) else nodes.nullNode()
        is Sequence<*> -> write(value.asIterable(), fields, filter, parent)
        is Array<*> -> write(value.asIterable(), fields, filter, parent)
        is Iterable<*> -> nodes.arrayNode().also { array ->
            value.filter { filter?.invoke(parent, it) ?: isAccessible(it) }.forEach { array.add(write(it, fields)) }
        }
        is Map<*, *> -> nodes.objectNode().also { o -> value.forEach { (k, v) -> o.set<JsonNode>(k.toString(), write(v, fields)) } }
        is Enum<*> -> nodes.textNode(value.name)
        is java.util.Date -> nodes.numberNode(value.time)
        is org.joda.time.ReadableInstant -> nodes.numberNode(value.millis)
        is kotlinx.dnq.XdEntity -> nodes.textNode(value.entityId.toString())
        else -> mapper.valueToTree(value)
    }

    private fun writeEntity(entity: Entity, fields: Fields?): ObjectNode {
        val node = nodes.objectNode()
        node.put("\$type", typeName(entity.javaClass))
        (fields?.names ?: mapOf("id" to null)).forEach { (name, sub) ->
            when (name) {
                "\$type" -> {}
                "id" -> node.put("id", entity.id)
                else -> RestProperties.find(entity.javaClass, name)?.let { p ->
                    node.set<JsonNode>(name, write(p.get(entity), sub, p.meta?.info?.securityFilter, entity))
                } ?: beanGetter(entity.javaClass, name)?.let { node.set<JsonNode>(name, write(it.invoke(entity), sub)) }
            }
        }
        return node
    }

    /** A getter written as a function (`fun getHasRunningJob()`), which is no Kotlin property. */
    private fun beanGetter(cls: Class<*>, name: String) =
        cls.methods.firstOrNull { it.parameterCount == 0 && it.name == "get" + name.replaceFirstChar { c -> c.uppercaseChar() } }

    // ---- reading ----

    /** The subclass of [base] named [name] (the simple name), or [base] itself. */
    fun subclass(base: Class<*>, name: String?): Class<*> {
        if (name == null || typeName(base) == name) return base
        return entityClasses.firstOrNull { it.simpleName == name && base.isAssignableFrom(it) }
            ?: throw BadRequestException("Unknown \$type $name for ${base.simpleName}")
    }

    /** A detached entity's getters return what the client sent (the provided value of the property), else their own value. */
    private val detachedGetters = MethodInterceptor { obj, method, args, proxy ->
        val getter = args.isEmpty() && method.name != "getProvidedValues" && (method.name.startsWith("get") || method.name.startsWith("is"))
        val name = method.name.let { if (it.startsWith("get") && it.length > 3) it[3].lowercaseChar() + it.substring(4) else it }
        val provided = if (getter) (obj as Entity).providedValues else null
        when {
            method.declaringClass == POJO::class.java -> (obj as Entity).providedValues
            provided != null && name in provided -> provided[name]
            else -> proxy.invokeSuper(obj, args)
        }
    }

    /** A new detached instance of [type] (a subclass, also a [POJO] of its provided values, with the getters above, when [type] can be subclassed). */
    @JvmOverloads
    fun newDetached(type: Class<*>, node: JsonNode? = null): Entity {
        // properties that are constructor parameters (final getters) are given to the constructor
        val constructor = type.kotlin.primaryConstructor?.takeIf { c ->
            node != null && c.parameters.any { node.has(it.name) } && c.parameters.all { node.has(it.name) || it.type.isMarkedNullable }
        }
        val args = constructor?.parameters?.map { p -> node?.get(p.name)?.let { read(it, p.type) } }
        val enhancer = Enhancer().apply { setSuperclass(type); setInterfaces(arrayOf(POJO::class.java)); setCallback(detachedGetters); setClassLoader(type.classLoader) }
        return ((if (Modifier.isFinal(type.modifiers)) null else runCatching {
            if (args == null) enhancer.create() else enhancer.create(constructor.javaConstructor!!.parameterTypes, args.toTypedArray())
        }.getOrNull()) ?: XodusDatabase.newInstance(type)) as Entity
    }

    /** [node] as a detached entity of [cls] (or of its `$type`), each sent property provided. */
    fun readEntity(node: JsonNode, cls: Class<*>): Entity {
        if (!node.isObject) throw BadRequestException("${cls.simpleName} expected")
        var type = subclass(cls, node.get("\$type")?.asText())
        if (Modifier.isAbstract(type.modifiers)) {
            // an abstract class: the class of the stored entity with the sent id
            val stored = node.get("id")?.asText()?.let { XodusDatabase.findEntity(it) }
            @Suppress("UNCHECKED_CAST")
            type = stored?.let { XodusDatabase.wrap(type as Class<DatabaseEntity>, it).javaClass }
                ?: throw BadRequestException("Give the \$type of the ${type.simpleName}")
        }
        val entity = newDetached(type, node)
        node.fields().forEach { (name, value) ->
            when (name) {
                "\$type" -> {}
                "id" -> entity.providedValues["id"] = value.asText()
                else -> {
                    val property = RestProperties.find(type, name)
                    entity.providedValues[name] = if (property == null) mapper.treeToValue(value, Any::class.java) else read(value, property.property.returnType, type)
                }
            }
        }
        return entity
    }

    /** What [owner] gives the type parameter [p] of one of its supertypes (`V` of `Field<V>` in `EnumField : Field<Element>`). */
    private fun argument(p: KTypeParameter, owner: Class<*>?): KType? = owner?.kotlin?.allSupertypes?.firstNotNullOfOrNull { s ->
        (s.classifier as? KClass<*>)?.typeParameters?.indexOf(p)?.takeIf { it >= 0 }?.let { s.arguments[it].type }
    }

    /** The one concrete entity class that is [type] with the type arguments [owner] fixes, for an abstract generic
     *  [cls] (`EnumElementsOrder` for the `EntitySortOrder<T>` of an `EnumBundle`); else null. */
    private fun fitting(cls: Class<*>, type: KType, owner: Class<*>?): Class<*>? {
        if (!Modifier.isAbstract(cls.modifiers) || type.arguments.isEmpty()) return null
        val args = type.arguments.map { a -> a.type?.let { t -> (t.classifier as? KTypeParameter)?.let { argument(it, owner) } ?: t } }
        return entityClasses.filter { c -> cls.isAssignableFrom(c) && !Modifier.isAbstract(c.modifiers) &&
            c.kotlin.allSupertypes.any { s -> s.classifier == cls.kotlin && s.arguments.map { it.type } == args } }.singleOrNull()
    }

    /** [node] as a value of [type] (a property type of [owner], whose type parameters [owner] fixes). */
    fun read(node: JsonNode?, type: KType, owner: Class<*>? = null): Any? {
        if (node == null || node.isNull) return null
        val cls = when (val c = type.classifier) {
            is KClass<*> -> c.java
            is KTypeParameter -> argument(c, owner)?.takeIf { it.classifier is KClass<*> }?.let { return read(node, it) }
                ?: (c.upperBounds.firstOrNull()?.classifier as? KClass<*>)?.java ?: Any::class.java
            else -> Any::class.java
        }
        if (Entity::class.java.isAssignableFrom(cls)) return readEntity(node, if (node.has("\$type") || node.has("id")) cls else fitting(cls, type, owner) ?: cls)
        if (Iterable::class.java.isAssignableFrom(cls) || cls == Sequence::class.java) {
            val elementType = type.arguments.firstOrNull()?.type
            val list = node.map { if (elementType == null) mapper.treeToValue(it, Any::class.java) else read(it, elementType, owner) }.toMutableList()
            return when {
                cls == Sequence::class.java -> list.asSequence()
                Set::class.java.isAssignableFrom(cls) -> list.toMutableSet()
                else -> list
            }
        }
        return when (cls) {
            String::class.java -> node.asText()
            java.lang.Boolean::class.java, Boolean::class.javaPrimitiveType -> node.asBoolean()
            Integer::class.java, Int::class.javaPrimitiveType -> node.asInt()
            java.lang.Long::class.java, Long::class.javaPrimitiveType -> node.asLong()
            java.lang.Float::class.java, Float::class.javaPrimitiveType -> node.asDouble().toFloat()
            java.lang.Double::class.java, Double::class.javaPrimitiveType -> node.asDouble()
            else -> mapper.treeToValue(node, if (cls.isInterface || Modifier.isAbstract(cls.modifiers)) Any::class.java else cls)
        }
    }
}
