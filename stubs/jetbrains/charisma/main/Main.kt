// Stand-in for the host program's start (the issue tracker's server is absent): opens the store,
// starts the Spring context with the module's beans, makes the host's start-up calls and serves
// the module's JAX-RS resources over HTTP on 127.0.0.1 (port from the system property "port", default 8080).
package jetbrains.charisma.main

import com.sun.net.httpserver.HttpServer
import org.glassfish.jersey.jackson.JacksonFeature
import org.glassfish.jersey.jdkhttp.JdkHttpHandlerContainer
import org.glassfish.jersey.server.ContainerFactory
import org.glassfish.jersey.server.ResourceConfig
import org.springframework.beans.TypeConverter
import org.springframework.beans.factory.NoSuchBeanDefinitionException
import org.springframework.beans.factory.config.DependencyDescriptor
import org.springframework.beans.factory.support.DefaultListableBeanFactory
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import java.net.URI
import javax.ws.rs.Path
import jetbrains.mps.webr.rpc.rest.runtime.oldRestConfig
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.application.ApplicationStates
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import kotlinx.dnq.store.MemStore

// The packages scanned for beans: they hold the module's packages (jetbrains.charisma.customfields,
// jetbrains.charisma.persistence.customfields, jetbrains.youtrack.customfields) and the stand-ins' host beans.
val SCANNED_PACKAGES = arrayOf("jetbrains.charisma", "jetbrains.youtrack", "jetbrains.gap", "jetbrains.springframework")

// The host's Spring set-up: a collection of beans of a type that no bean implements is injected empty.
class HostBeanFactory : DefaultListableBeanFactory() {
    override fun resolveDependency(
        descriptor: DependencyDescriptor, requestingBeanName: String?,
        autowiredBeanNames: MutableSet<String>?, typeConverter: TypeConverter?
    ): Any? = try {
        super.resolveDependency(descriptor, requestingBeanName, autowiredBeanNames, typeConverter)
    } catch (e: NoSuchBeanDefinitionException) {
        when (descriptor.dependencyType) {
            List::class.java, Collection::class.java, Iterable::class.java -> mutableListOf<Any>()
            Set::class.java -> mutableSetOf<Any>()
            else -> throw e
        }
    }
}

class Server(val context: AnnotationConfigApplicationContext, val http: HttpServer) : AutoCloseable {
    val port: Int get() = http.address.port

    override fun close() {
        http.stop(0)
        context.close()
    }
}

fun start(port: Int): Server {
    val context = AnnotationConfigApplicationContext(HostBeanFactory())
    MemStore.registerBeans(context)
    context.scan(*SCANNED_PACKAGES)
    ServiceLocator.setContext(context)
    context.refresh()
    // the host's start-up calls, in the host's order
    hostStartUp(context)
    ServiceLocator.fireAfterInit()
    ApplicationStates.startLifecycleListeners()
    ApplicationStates.fireAll()
    prefixTrees.rebuild(context.getBeansOfType(IPrefixTreeCreator::class.java).values, context.getBeansOfType(IPrefixTreeInstaller::class.java).values)
    jetbrains.charisma.search.QueryEngine.listen()
    val api = ResourceConfig().register(JacksonFeature::class.java).register(BasicAuth())
    context.getBeansWithAnnotation(Path::class.java).values.forEach { api.register(it) }
    jetbrains.gap.resource.http.GapServing.register(api, context, *SCANNED_PACKAGES)
    val http = jetbrains.gap.resource.http.GapServing.serve(port, api)
    val rest = oldRestConfig(http.address.port, *SCANNED_PACKAGES).register(BasicAuth())
    http.createContext("/rest", ContainerFactory.createContainer(JdkHttpHandlerContainer::class.java, rest))
    http.createContext("/ui", jetbrains.charisma.smartui.uiHandler())
    http.start()
    return Server(context, http)
}

fun main() {
    val server = start(System.getProperty("port", "8080").toInt())
    println("Serving on http://127.0.0.1:${server.port}/api")
    Runtime.getRuntime().addShutdownHook(Thread { server.close() })
}
