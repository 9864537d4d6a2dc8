// Stand-in for the host's REST documentation pages: collects every GapDocContainer of the module (the containers are
// not beans: they are found by scanning and made with their no-argument constructors) and serves what they declare.
package jetbrains.youtrack.gaprest.doc

import jetbrains.youtrack.gaprest.doc.model.*
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AssignableTypeFilter
import org.springframework.stereotype.Component
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import kotlin.reflect.KClass

@Component
@Path("doc")
@Produces(MediaType.APPLICATION_JSON)
class DocResource {
    val containers: List<GapDocContainer> by lazy {
        ClassPathScanningCandidateComponentProvider(false).apply { addIncludeFilter(AssignableTypeFilter(GapDocContainer::class.java)) }
            .findCandidateComponents("jetbrains.charisma").map { Class.forName(it.beanClassName).getDeclaredConstructor().newInstance() as GapDocContainer }
            .sortedBy { it.javaClass.simpleName }
    }

    /** Each container with the names of its entities and resources and the sample requests it holds. */
    @GET
    fun all(): List<Map<String, Any?>> = containers.map { c ->
        mapOf("container" to c.javaClass.simpleName,
            "entities" to c.entities.map { it.type.simpleName },
            "resources" to c.resources.map { it.name },
            "samples" to (c.resources + c.entities.flatMap { e -> e.properties.mapNotNull { it.subResource } })
                .flatMap { r -> r.methods.flatMap { m -> m.samples.map { it.uri?.invoke() } } })
    }

    /** One entity (by class name) or resource (by path) with all that is documented of it. */
    @GET
    @Path("{name: .+}")
    fun one(@PathParam("name") name: String): Map<String, Any?> {
        for (c in containers) {
            c.entities.firstOrNull { it.type.simpleName == name }?.let { return entity(it) + ("container" to c.javaClass.simpleName) }
            c.resources.firstOrNull { it.name == name }?.let { return resource(it) + ("container" to c.javaClass.simpleName) }
        }
        throw NotFoundException("No documentation for $name")
    }

    private fun entity(e: GapEntityDocRef) = mapOf("kind" to "entity", "name" to e.type.simpleName, "description" to e.docText(),
        "aliases" to e.aliases.map(::value),
        "properties" to e.properties.map { p ->
            mapOf("name" to p.property.name, "description" to p.docText(), "primary" to p.primary(), "readOnly" to p.readOnly(),
                "default" to p.default?.invoke(), "returnType" to value(p.returnType), "returnTypes" to value(p.returnTypes),
                "returnTypeDescription" to GapDocStringBuilder.render(p.returnTypeDoc), "subResource" to p.subResource?.let(::resource))
        })

    private fun resource(r: GapResourceDocRef) = mapOf("kind" to "resource", "name" to r.name, "path" to r.path,
        "title" to r.title?.invoke(), "description" to r.docText(),
        "methods" to r.methods.map { m ->
            mapOf("method" to m.method, "description" to m.docText(), "permissions" to GapDocStringBuilder.render(m.permissions),
                "pathSegments" to m.pathSegments.mapValues { it.value?.invoke() },
                "samples" to m.samples.map { s ->
                    mapOf("description" to s.description?.invoke(), "uri" to s.uri?.invoke(),
                        "requestBody" to s.requestBody?.invoke(), "responseBody" to s.responseBody?.invoke())
                })
        })

    /** A declared type or types as names (a lambda is called for them). */
    private fun value(v: Any?): Any? = when (v) {
        is KClass<*> -> v.simpleName
        is Function0<*> -> value(v())
        is Iterable<*> -> v.map(::value)
        else -> v
    }
}
