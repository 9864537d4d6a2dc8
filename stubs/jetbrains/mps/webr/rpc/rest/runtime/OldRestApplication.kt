// Stand-in for the host's old REST application (jetbrains.mps.webr.rpc.rest.runtime): the Jersey set-up of the
// classes implementing Resource in the given packages, XML by default (JAXB) and JSON on "Accept: application/json"
// (Jackson, reading the beans' JAXB annotations), each @Transactional method run in one store transaction.
// The URLs of old REST answers point to "http://127.0.0.1:<port>/rest".
package jetbrains.mps.webr.rpc.rest.runtime

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import kotlinx.dnq.store.MemStore
import org.glassfish.jersey.internal.inject.AbstractBinder
import org.glassfish.jersey.jackson.JacksonFeature
import org.glassfish.jersey.server.ResourceConfig
import org.glassfish.jersey.server.model.Invocable
import org.glassfish.jersey.server.spi.internal.ResourceMethodInvocationHandlerProvider
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AssignableTypeFilter
import webr.framework.url.UrlUtil
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import javax.ws.rs.ext.ContextResolver
import javax.ws.rs.ext.ExceptionMapper

fun oldRestConfig(port: Int, vararg packages: String): ResourceConfig {
    UrlUtil.restBase = "http://127.0.0.1:$port/rest"
    val config = ResourceConfig().register(JacksonFeature::class.java)
        .register(JaxbJson::class.java)
        .register(ConstraintsMapper::class.java)
        .register(object : AbstractBinder() {
            override fun configure() {
                bind(TransactionalMethods()).to(ResourceMethodInvocationHandlerProvider::class.java)
            }
        })
    val scanner = ClassPathScanningCandidateComponentProvider(false).apply { addIncludeFilter(AssignableTypeFilter(Resource::class.java)) }
    packages.flatMap { scanner.findCandidateComponents(it) }.forEach { config.register(Class.forName(it.beanClassName)) }
    return config
}

/** Runs the resource methods marked @Transactional (on the method or its class) in one store transaction. */
class TransactionalMethods : ResourceMethodInvocationHandlerProvider {
    override fun create(method: Invocable): InvocationHandler? =
        if (method.handlingMethod.isAnnotationPresent(Transactional::class.java) || method.handler.handlerClass.isAnnotationPresent(Transactional::class.java))
            InvocationHandler { target, m, args ->
                // a failed commit is handed to Jersey like an exception of the method, so that it is mapped
                try { MemStore.transactional { m.invoke(target, *(args ?: emptyArray())) } } catch (e: RuntimeException) { throw InvocationTargetException(e) }
            }
        else null
}

/** JSON names and visibility from the beans' JAXB annotations. */
class JaxbJson : ContextResolver<ObjectMapper> {
    private val mapper = ObjectMapper().registerModule(JaxbAnnotationModule())

    override fun getContext(type: Class<*>?) = mapper
}

/** A change the store's constraints refuse (e.g. deleting a bundle that still has values): 409 with the reason. */
class ConstraintsMapper : ExceptionMapper<ConstraintsValidationException> {
    override fun toResponse(e: ConstraintsValidationException): Response =
        Response.status(Response.Status.CONFLICT).entity(e.message).type(MediaType.TEXT_PLAIN).build()
}
