// Stand-in for the host's REST of search and commands (the issue tracker's server is absent): GET /api/issues?query=
// (the issues found: id, summary, project and the values of the fields the user may read, by field name), POST /api/commands {query, issues:[{id}]}
// (with "quickFix": the id of a fix a refused command offered, to apply it), and the suggestions of a query and of a
// command, POST /api/search/assist and /api/commands/assist {query} (the caret at the end).
package jetbrains.charisma.search

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.store.MemStore
import org.springframework.stereotype.Component
import javax.ws.rs.Consumes
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.WebApplicationException
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

private fun <T> answer(action: () -> T): T = try {
    MemStore.transactional { action() }
} catch (e: SearchException) {
    throw WebApplicationException(Response.status(e.status).type(MediaType.APPLICATION_JSON_TYPE).entity(mapOf("error" to e.message,
        "quickFixes" to e.quickFixes.map { mapOf("id" to it.getId(), "message" to it.getMessage(), "params" to it.getParams()) })).build())
}

@Component
@Path("issues")
class IssueSearchResource {
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun find(@QueryParam("query") query: String?): List<Map<String, Any?>> = answer {
        // the fields the user may read, asked once for the answer (a field's own check asks for all of them each time);
        // the issues found are readable, so a field shows where it is readable and visible in the issue
        val readable = customFieldsSecurity.getPermittedProjectCustomFieldSet(loggedInUserOrNull ?: security.guest, Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED)
        QueryEngine.search(query).map { issue ->
            mapOf("id" to issue.xdId, "idReadable" to issue.key, "summary" to issue.summary, "project" to issue.project.shortName,
                "fields" to issue.project.fields.asSequence().filter { it.entity in readable && it.isVisibleInIssue(issue) }
                    .associate { field: XdProjectCustomField ->
                    val values = field.getValuesString(issue)
                    field.prototype.name to if (field.prototype.type.isMultiValue()) values else values.firstOrNull()
                })
        }
    }
}

@Component
@Path("commands")
class CommandResource {
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun apply(body: Map<String, @JvmSuppressWildcards Any?>): Map<String, Any?> {
        val ids = (body["issues"] as? List<*>)?.mapNotNull { (it as? Map<*, *>)?.get("id")?.toString() } ?: emptyList()
        fun issues() = ids.map { id -> XdIssue.all().asSequence().firstOrNull { it.xdId == id || it.key == id } ?: throw SearchException(404, "No issue $id") }
        // the fix is committed (its value enters the trees) before the command runs in the request's transaction
        body["quickFix"]?.let { fix -> answer { QueryEngine.command(body["query"]?.toString() ?: "", issues(), fix.toString()); MemStore.flush() } }
        answer { QueryEngine.command(body["query"]?.toString() ?: "", issues()) }
        return mapOf("query" to body["query"], "issues" to ids.map { mapOf("id" to it) })
    }

    @POST
    @Path("assist")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun assist(body: Map<String, @JvmSuppressWildcards Any?>): List<String> = answer { QueryEngine.suggest(body["query"]?.toString() ?: "", true) }
}

@Component
@Path("search")
class SearchAssistResource {
    @POST
    @Path("assist")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun assist(body: Map<String, @JvmSuppressWildcards Any?>): List<String> = answer { QueryEngine.suggest(body["query"]?.toString() ?: "", false) }
}
