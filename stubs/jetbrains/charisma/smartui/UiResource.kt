// Stand-in for the host's HTML UI (jetbrains.charisma.smartui), minimal: serves under /ui the editor of an issue's
// field (GET /ui/issue/{issueId}/field/{fieldName}) and a dialog or other template with its parameters
// (GET /ui/dialog/{name}?...) as an HTML page; a POST to the same path with "event" and the form's values hands the
// values to the inputs' populators and the event to the component's handler. A user's component tree of a page is
// kept between requests, as the host keeps it in the session. Each request runs in one store transaction.
package jetbrains.charisma.smartui

import com.sun.net.httpserver.HttpHandler
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.main.BasicAuth
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.principalManager
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.store.MemStore
import org.glassfish.jersey.jdkhttp.JdkHttpHandlerContainer
import org.glassfish.jersey.server.ContainerFactory
import org.glassfish.jersey.server.ResourceConfig
import java.util.concurrent.ConcurrentHashMap
import javax.ws.rs.Consumes
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.MultivaluedHashMap
import javax.ws.rs.core.MultivaluedMap
import javax.ws.rs.core.Response
import javax.ws.rs.core.UriInfo
import webr.framework.controller.ControllerOperations
import webr.framework.function.HtmlStringUtil.html
import webr.framework.textBuilder.TBuilderContext

/** The handler of /ui on the start's HTTP server, with the same log-in as /api. */
fun uiHandler(): HttpHandler = ContainerFactory.createContainer(JdkHttpHandlerContainer::class.java,
    ResourceConfig().register(BasicAuth()).register(UiResource::class.java))

@Path("/")
@Produces(MediaType.TEXT_HTML + ";charset=UTF-8")
class UiResource {
    @Context
    lateinit var uri: UriInfo

    @GET @Path("issue/{issueId}/field/{fieldName}")
    fun field(@PathParam("issueId") issueId: String, @PathParam("fieldName") fieldName: String) = fieldPage(issueId, fieldName, MultivaluedHashMap())

    @POST @Path("issue/{issueId}/field/{fieldName}") @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    fun fieldEvent(@PathParam("issueId") issueId: String, @PathParam("fieldName") fieldName: String, form: MultivaluedMap<String, String>) =
        fieldPage(issueId, fieldName, form)

    @GET @Path("dialog/{name}")
    fun dialog(@PathParam("name") name: String) = dialogPage(name, MultivaluedHashMap())

    @POST @Path("dialog/{name}") @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    fun dialogEvent(@PathParam("name") name: String, form: MultivaluedMap<String, String>) = dialogPage(name, form)

    private fun fieldPage(issueId: String, fieldName: String, form: MultivaluedMap<String, String>) = page(form) {
        val issue = XdIssue.all().asSequence().firstOrNull { it.key == issueId } ?: throw NotFoundException("No issue $issueId")
        val field = XdProjectCustomField.all().asSequence().firstOrNull { it.project == issue.project && it.prototype.name == fieldName }
            ?.takeIf { it.isAccessible(Operation.READ) } ?: throw NotFoundException("No field $fieldName in ${issue.project.shortName}")
        val params = TemplateComponent.newParamsMap()
        params["issue"] = issue.entity
        params["cf"] = field.entity
        TemplateComponent.create(FieldEditors.template(field.prototype.type), null, null, params)
    }

    // The parameters are the query's: an entity's id gives the entity, a number an Int. A dialog is shown for
    // the value "value" (none: a new one named "name") of the bundle "bundle"; nothing more is done on save.
    private fun dialogPage(name: String, form: MultivaluedMap<String, String>) = page(form) {
        if (name !in TemplateComponent.getFactories()) throw NotFoundException("No template $name")
        val params = TemplateComponent.newParamsMap()
        uri.queryParameters.forEach { (key, values) -> params[key] = values[0].let { MemStore.findById(it) ?: it.toIntOrNull() ?: it } }
        val component = TemplateComponent.create(name, null, null, params)
        component.javaClass.methods.firstOrNull { it.name == "showDlg" && it.parameterCount == 4 }
            ?.invoke(component, params["value"], params["bundle"], params["name"] as? String, _FunctionTypes._void_P1_E0<Any> {})
        component
    }

    private fun page(form: MultivaluedMap<String, String>, make: () -> TemplateComponent): Response {
        val key = "${principalManager.getPrincipal()?.id} ${uri.requestUri}"
        val event = form.getFirst("event")
        val parameters: Map<String, List<String>> = form + uri.queryParameters.filterKeys { it !in form }
        val (html, responses) = try {
            ControllerOperations.withParameters(parameters) {
                MemStore.transactional {
                    var root = if (event != null) trees[key] else null
                    if (root == null) root = make().also { pages[key] = render(it) }
                    root.commandResponses.clear()
                    if (event != null) {
                        root.populateInputs(parameters)
                        if (!root.handleEvent(event)) throw NotFoundException("No enabled handler of $event")
                    }
                    trees[key] = root
                    // an event's answer shows the page as it was, unless a component asked to be refreshed
                    val responses = root.commandResponses.toList()
                    val refresh = event == null || responses.any { it.toString().startsWith("refresh") }
                    (if (refresh) render(root).also { pages[key] = it } else pages.getValue(key)) to responses
                }
            }
        } catch (e: LogicException) {
            return Response.status(Response.Status.BAD_REQUEST).entity(html(e.message)).build()
        }
        return Response.ok("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>${html(uri.path)}</title></head><body>\n" +
            "<form method=\"post\">\n$html\n<p><input name=\"event\" placeholder=\"event\"> <button>Send</button></p></form>\n" +
            "<pre class=\"responses\">${html(responses.joinToString("\n"))}</pre>\n</body></html>\n").build()
    }

    private fun render(root: TemplateComponent) = TBuilderContext().also { TemplateComponent.buildTemplateComponent(root, it) }.toString()

    companion object {
        private val trees = ConcurrentHashMap<String, TemplateComponent>()
        private val pages = ConcurrentHashMap<String, String>()
    }
}
