// Stand-in for the host's HTML UI (jetbrains.charisma.smartui), minimal: serves under /ui the editor of an issue's
// field (GET /ui/issue/{issueId}/field/{fieldName}) and a dialog or other template with its parameters
// (GET /ui/dialog/{name}?...) as an HTML page; a POST to the same path with "event" and the form's values hands the
// values to the inputs' populators and the event to the component's handler. A user's component tree of a page is
// kept between requests, as the host keeps it in the session. Each request runs in one store transaction; a check
// of the module that refuses it (as /api answers 400) leaves the page as it was, with the check's message.
package jetbrains.charisma.smartui

import com.sun.net.httpserver.HttpHandler
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.isAccessible
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.main.BasicAuth
import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes
import jetbrains.mps.webr.runtime.converter.TypeConvertManager
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.principalManager
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd
import kotlinx.dnq.store.MemStore
import org.glassfish.jersey.jdkhttp.JdkHttpHandlerContainer
import org.glassfish.jersey.server.ContainerFactory
import org.glassfish.jersey.server.ResourceConfig
import org.springframework.asm.ClassReader
import org.springframework.asm.ClassVisitor
import org.springframework.asm.MethodVisitor
import org.springframework.asm.Opcodes
import org.springframework.asm.SpringAsmInfo
import java.util.concurrent.ConcurrentHashMap
import javax.ws.rs.Consumes
import javax.ws.rs.ForbiddenException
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

    // The parameters are the query's, each of the type the template casts it to where it reads it (its declaration);
    // one the template does not read is the entity of that id, else text. A dialog is shown for the value "value"
    // (none: a new one named "name") of the bundle "bundle", to a user who may update the bundle; nothing more is
    // done on save.
    private fun dialogPage(name: String, form: MultivaluedMap<String, String>) = page(form) {
        if (name !in TemplateComponent.getFactories()) throw NotFoundException("No template $name")
        val params = TemplateComponent.newParamsMap()
        val component = TemplateComponent.create(name, null, null, params)
        val types = declaredTypes(component.javaClass)
        uri.queryParameters.forEach { (key, values) ->
            params[key] = types[key]?.let { TypeConvertManager.INSTANCE.fromString(values[0], Class.forName(it, false, component.javaClass.classLoader)) }
                ?: MemStore.findById(values[0]) ?: values[0]
        }
        ((params["bundle"] as? Entity)?.toXd<kotlinx.dnq.XdEntity>() as? XdBundle<*>)?.let { if (!it.isAccessible(Operation.UPDATE)) throw ForbiddenException() }
        component.javaClass.methods.firstOrNull { it.name == "showDlg" && it.parameterCount == 4 }
            ?.invoke(component, params["value"], params["bundle"], params["name"] as? String, _FunctionTypes._void_P1_E0<Any> {})
        component
    }

    private fun page(form: MultivaluedMap<String, String>, make: () -> TemplateComponent): Response {
        val key = "${principalManager.getPrincipal()?.id} ${uri.requestUri}"
        val event = form.getFirst("event")
        val parameters: Map<String, List<String>> = form + uri.queryParameters.filterKeys { it !in form }
        var refused: String? = null
        val (html, responses) = ControllerOperations.withParameters(parameters) {
            try {
                MemStore.transactional {
                    var root = if (event != null) trees[key] else null
                    if (root == null) root = make().also { trees[key] = it; pages[key] = render(it) }
                    root.commandResponses.clear()
                    if (event != null) {
                        root.populateInputs(parameters)
                        if (!root.handleEvent(event)) throw NotFoundException("No enabled handler of $event")
                    }
                    trees[key] = root
                    // an event's answer shows the page as it was, unless a component asked to be refreshed
                    val responses = root.commandResponses.toList()
                    val refresh = event == null || responses.any { it.toString().let { r -> r.startsWith("refresh") || r.startsWith("load") } }
                    (if (refresh) render(root).also { pages[key] = it } else pages.getValue(key)) to responses
                }
            } catch (e: Exception) {
                val cause = (e as? java.lang.reflect.InvocationTargetException)?.targetException ?: e
                if (!jetbrains.gap.resource.http.GapServing.refuses(cause)) throw e
                refused = if (cause is NumberFormatException) Localization.valueNotAllowed() else cause.message ?: cause.javaClass.simpleName
                (pages[key] ?: "") to (trees[key]?.commandResponses?.toList() ?: emptyList())
            }
        }
        return Response.status(if (refused != null) Response.Status.BAD_REQUEST else Response.Status.OK).entity(
            "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>${html(uri.path)}</title></head><body>\n" +
            (refused?.let { "<p class=\"error\">${html(it)}</p>\n" } ?: "") +
            "<form method=\"post\">\n$html\n<p><input name=\"event\" placeholder=\"event\"> <button>Send</button></p></form>\n" +
            "<pre class=\"responses\">${html(responses.joinToString("\n"))}</pre>\n</body></html>\n").build()
    }

    /** The type that [template] casts each of its parameters to where it reads it, by parameter name. */
    private fun declaredTypes(template: Class<*>): Map<String, String> = declared.getOrPut(template) {
        val types = HashMap<String, String>()
        ClassReader(template.getResourceAsStream(template.simpleName + ".class")).accept(object : ClassVisitor(SpringAsmInfo.ASM_VERSION) {
            override fun visitMethod(access: Int, name: String?, descriptor: String?, signature: String?, exceptions: Array<out String>?) =
                object : MethodVisitor(SpringAsmInfo.ASM_VERSION) {
                    var constant: String? = null // the text just loaded, then the parameter of that name just read
                    var read = false
                    override fun visitLdcInsn(value: Any?) { constant = value as? String; read = false }
                    override fun visitMethodInsn(opcode: Int, owner: String?, name: String?, descriptor: String?, isInterface: Boolean) {
                        read = constant != null && !read && owner == "java/util/Map" && name == "get"
                        if (!read) constant = null
                    }
                    override fun visitTypeInsn(opcode: Int, type: String) {
                        if (read && opcode == Opcodes.CHECKCAST) types.putIfAbsent(constant!!, type.replace('/', '.'))
                        constant = null; read = false
                    }
                    override fun visitInsn(opcode: Int) { constant = null; read = false }
                    override fun visitVarInsn(opcode: Int, varIndex: Int) { constant = null; read = false }
                    override fun visitFieldInsn(opcode: Int, owner: String?, name: String?, descriptor: String?) { constant = null; read = false }
                    override fun visitJumpInsn(opcode: Int, label: org.springframework.asm.Label?) { constant = null; read = false }
                }
        }, ClassReader.SKIP_DEBUG or ClassReader.SKIP_FRAMES)
        types
    }

    private fun render(root: TemplateComponent) = TBuilderContext().also { TemplateComponent.buildTemplateComponent(root, it) }.toString()

    companion object {
        private val trees = ConcurrentHashMap<String, TemplateComponent>()
        private val pages = ConcurrentHashMap<String, String>()
        private val declared = ConcurrentHashMap<Class<*>, Map<String, String>>()
    }
}
