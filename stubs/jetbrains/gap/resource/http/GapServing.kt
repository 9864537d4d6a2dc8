// Stand-in for the host's serving of the gap REST framework over HTTP (Jersey + Jackson under /api): each request
// runs in one store transaction (rolled back when it fails); posted JSON is read as detached entities of the class
// the resource serves; entities in answers are written with `fields=` / `$type`, lists paged by `$skip` / `$top`;
// errors come back as JSON with the status the exception names (400 with the field of a field error).
package jetbrains.gap.resource.http

import com.fasterxml.jackson.databind.JsonNode
import com.sun.net.httpserver.Filter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import javax.annotation.Priority
import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.POST
import javax.ws.rs.PathParam
import javax.ws.rs.WebApplicationException
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.core.Context
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import javax.ws.rs.core.UriInfo
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.ReaderInterceptor
import javax.ws.rs.ext.ReaderInterceptorContext
import jetbrains.charisma.persistent.GapContext
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.components.EditComponent
import jetbrains.gap.resource.components.impl.SubResources
import jetbrains.gap.resource.components.impl.delegate.SingleValueResource
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceResource
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.metadata.RestProperty
import jetbrains.gap.resource.pojo.FieldException
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import kotlinx.dnq.store.MemStore
import org.glassfish.jersey.server.ContainerFactory
import org.glassfish.jersey.server.ResourceConfig
import org.springframework.context.ApplicationContext
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AnnotationTypeFilter
import java.net.InetSocketAddress
import kotlin.reflect.KClass
import kotlin.reflect.jvm.jvmErasure

/** A property value served as a resource: GET reads it, POST updates it from the sent properties. */
class ValueResource(val value: Entity) {
    @GET
    fun get(): Entity = value

    @POST
    fun post(that: Entity): Entity = value.also { update(it, that) }

    @Path("{property}")
    fun getSubResource(@PathParam("property") property: String): Any = SubResources.of(value, property)

    companion object {
        fun update(target: Entity, that: Entity) {
            if (target is Secured) target.assertUpdateAccess()
            target.updateFrom(that)
        }

        /** The value of [property] of [entity] as a resource (404 when there is none). */
        fun of(entity: Any, property: RestProperty): Any = when (val v = property.get(entity)) {
            null -> throw javax.ws.rs.NotFoundException()
            is Entity -> ValueResource(v)
            else -> ListResource(v)
        }
    }
}

/** A non-entity property value (a list or a plain value), served by GET. */
class ListResource(val value: Any) {
    @GET
    fun get(): Any = value
}

object GapServing {
    private val failed = ThreadLocal<Boolean>()

    /** The class of entities [resource] expects in a request body. */
    fun bodyClass(resource: Any?): Class<*>? = when (resource) {
        is XodusRootEntitySequenceResource<*, *> -> resource.typeMapping.entityClass
        is XodusChildEntitySequenceResource<*, *> -> resource.targetType
        is ChildEntitySequenceElementResource<*, *> -> resource.element.javaClass
        is ChildEntitySequenceResource<*, *> -> resource.meta.info.targetType
        is ChildLink<*, *> -> resource.linkMeta?.info?.targetType ?: resource.linkProperty.returnType.jvmErasure.java
        is ChildLinkSequenceResource -> resource.linkMeta?.info?.targetType
            ?: resource.linkProperty.returnType.arguments.firstOrNull()?.type?.jvmErasure?.java
        is EditComponent<*> -> resource.baseType.java
        is ValueResource -> resource.value.javaClass
        is SingleValueResource -> resource.get()?.javaClass
        else -> null
    }

    /** Reads entity bodies (and lists of them) as detached entities of the class the matched resource serves. */
    class BodyReader : ReaderInterceptor {
        @field:Context
        lateinit var uriInfo: UriInfo

        override fun aroundReadFrom(context: ReaderInterceptorContext): Any? {
            val list = Collection::class.java.isAssignableFrom(context.type)
            val declared = if (list) (context.genericType as? java.lang.reflect.ParameterizedType)?.actualTypeArguments?.firstOrNull()
                .let { (it as? Class<*>) ?: ((it as? java.lang.reflect.WildcardType)?.upperBounds?.firstOrNull() as? Class<*>) } else context.type
            val served = bodyClass(uriInfo.matchedResources.firstOrNull())?.takeIf { Entity::class.java.isAssignableFrom(it) }
            val expected = when {
                declared != null && Entity::class.java.isAssignableFrom(declared) -> served?.takeIf { declared.isAssignableFrom(it) } ?: declared
                (declared == null || declared == Any::class.java) && served != null -> served
                else -> return context.proceed()
            }
            val text = context.inputStream.readBytes()
            if (text.isEmpty()) return null
            val node = GapJson.mapper.readTree(text)
            return if (list) node.map { GapJson.readEntity(it, expected) } else GapJson.readEntity(node, expected)
        }
    }

    /** Flushes the transaction, then writes entities and lists as JSON with the request's fields= and paging. */
    @Priority(6000)
    class AnswerWriter : ContainerResponseFilter {
        override fun filter(request: ContainerRequestContext, response: ContainerResponseContext) {
            if (response.status < 400) try {
                MemStore.flush()
                val value = response.entity
                if (value is Entity || value is Iterable<*> || value is Sequence<*> || value is Array<*>) {
                    val query = request.uriInfo.queryParameters
                    var answer: Any? = if (value is Entity) value else page(value, query.getFirst("\$skip"), query.getFirst("\$top"))
                    answer = GapJson.write(answer, Fields.parse(query.getFirst("fields")))
                    response.setEntity(answer, response.entityAnnotations, MediaType.APPLICATION_JSON_TYPE)
                }
            } catch (t: Throwable) {
                val error = Errors().toResponse(t)
                response.status = error.status
                response.setEntity(error.entity, response.entityAnnotations, MediaType.APPLICATION_JSON_TYPE)
            }
            if (response.status >= 400) failed.set(true)
        }

        private fun page(value: Any, skip: String?, top: String?): List<Any?> {
            var items: Sequence<Any?> = when (value) {
                is Sequence<*> -> value
                is Array<*> -> value.asSequence()
                else -> (value as Iterable<*>).asSequence()
            }
            skip?.toIntOrNull()?.let { items = items.drop(it) }
            top?.toIntOrNull()?.takeIf { it >= 0 }?.let { items = items.take(it) }
            return items.toList()
        }
    }

    /** Whether [e] is a check of the module (or of the store) that refuses the request: its logic, field and constraint
     *  errors, and a state the request does not fit. */
    fun refuses(e: Throwable) = e is IllegalArgumentException || e is IllegalStateException ||
        e is jetbrains.mps.webr.runtime.templateComponent.LogicException ||
        e is jetbrains.exodus.database.exceptions.DataIntegrityViolationException ||
        e is jetbrains.exodus.database.exceptions.ConstraintsValidationException ||
        e is jetbrains.charisma.workflow.exceptions.FieldRequiredException

    /** Errors as JSON: the status the exception names (400 for the module's logic and field errors, and for a state the request does not fit). */
    class Errors : ExceptionMapper<Throwable> {
        override fun toResponse(exception: Throwable): Response {
            val e = (exception as? java.lang.reflect.InvocationTargetException)?.targetException ?: exception
            val status = when {
                e is WebApplicationException -> e.response.status
                refuses(e) || e is ClassCastException -> 400
                else -> 500
            }
            if (status >= 500) e.printStackTrace()
            val body = GapJson.mapper.createObjectNode()
                .put("error", Response.Status.fromStatusCode(status)?.reasonPhrase ?: "error")
                .put("error_description", if (e is ClassCastException) wrongType(e) else e.message ?: e.javaClass.simpleName)
            when (e) {
                is LocalizedFieldException -> body.put("error_field", e.field).put("error_type", e.code)
                is FieldException -> body.put("error_field", e.field).put("error_type", e.code)
            }
            return Response.status(status).type(MediaType.APPLICATION_JSON_TYPE).entity(body).build()
        }

        /** A sent entity of another class than the code needs (a wrong or missing `$type`), both named by their plain names. */
        private fun wrongType(e: ClassCastException): String {
            val names = Regex("class ([\\w.$]+)").findAll(e.message ?: "").map { it.groupValues[1].substringBefore("$$").substringAfterLast('.') }.toList()
            return "Wrong or missing \$type" + if (names.size >= 2) ": ${names[0]} is not a ${names[1]}" else ""
        }
    }

    /** Registers the serving parts and the JAX-RS root classes of [packages] that are not beans of [context] (the old REST is served apart). */
    fun register(api: ResourceConfig, context: ApplicationContext, vararg packages: String) {
        GapJson.registerDatabaseClasses()
        api.register(BodyReader()).register(AnswerWriter::class.java).register(Errors())
        val beans = context.getBeansWithAnnotation(Path::class.java).values.map { it.javaClass }.toSet()
        val scanner = ClassPathScanningCandidateComponentProvider(false)
        scanner.addIncludeFilter(AnnotationTypeFilter(Path::class.java))
        packages.flatMap { scanner.findCandidateComponents(it) }.map { Class.forName(it.beanClassName) }
            .filter { c -> ".oldRest." !in c.name && beans.none { c.isAssignableFrom(it) } }.distinct().forEach { api.register(it) }
    }

    /** Serves [api] on 127.0.0.1:[port] under /api, each request in one store transaction (the caller starts the server once its other contexts are made). */
    fun serve(port: Int, api: ResourceConfig): HttpServer {
        val handler = ContainerFactory.createContainer(com.sun.net.httpserver.HttpHandler::class.java, api)
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/api", handler).filters += object : Filter() {
            override fun description() = "store transaction"
            override fun doFilter(exchange: HttpExchange, chain: Chain) {
                failed.set(false)
                try {
                    MemStore.transactional {
                        GapContext.runInContext { chain.doFilter(exchange) }
                        if (failed.get()) throw Rollback()
                    }
                } catch (_: Rollback) {
                } finally {
                    failed.remove()
                }
            }
        }
        return http
    }

    private class Rollback : RuntimeException()
}
