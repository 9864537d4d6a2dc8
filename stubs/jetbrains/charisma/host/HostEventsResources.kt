// Stand-in for the host's administration REST that raises the events of HostEvents.kt (the server is absent).
// Served under /api; each path ends in a segment the host REST for users, groups, projects and issues does not use:
// POST admin/projects/{id}/clone, POST admin/users/{id}/merge, DELETE admin/groups/{id} (in
// the host's groups resource), POST admin/groups/{id}/users, PUT admin/locale, GET admin/statistics, GET issues/export.
// {id} is an entity id, or a project's short name, a user's login, a group's name.
package jetbrains.charisma.host

import jetbrains.charisma.search.SearchException
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.store.MemStore
import org.springframework.stereotype.Component
import java.util.Locale
import javax.ws.rs.Consumes
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.WebApplicationException
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response.Status

private fun fail(status: Status, why: String): Nothing = throw WebApplicationException(why, status)

private fun requireAdmin(permission: Permission = Permission.ADMIN_UPDATE_APP) {
    if (xdLoggedInUserOrNull?.hasPermission(permission) != true) fail(Status.FORBIDDEN, "Not allowed")
}

private inline fun <reified T : XdEntity> find(id: String, byName: (String) -> T?): T =
    MemStore.findById(id)?.let { MemStore.wrap(it) } as? T ?: byName(id) ?: fail(Status.NOT_FOUND, "No such entity: $id")

private fun user(id: String) = find(id) { XdUser.findUser(it) }
private fun group(id: String) = find(id) { XdUserGroup.find(it) }
private fun project(id: String) = find(id) { XdProject.query(XdProject::shortName eq it).firstOrNull() }

private fun text(body: Map<String, Any?>?, key: String): String =
    (body?.get(key) as? String)?.takeIf { it.isNotBlank() } ?: fail(Status.BAD_REQUEST, "'$key' is required")

@Component
@Path("admin/projects/{id}/clone")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
class ProjectCloneResource {
    @POST
    fun clone(@PathParam("id") id: String, body: Map<String, Any?>?): Map<String, Any?> = MemStore.transactional {
        requireAdmin()
        val source = project(id)
        val shortName = text(body, "shortName")
        if (XdProject.query(XdProject::shortName eq shortName).firstOrNull() != null) fail(Status.BAD_REQUEST, "Short name $shortName is taken")
        val clone = cloneProject(source, text(body, "name"), shortName)
        mapOf("id" to clone.entity.id.toString(), "name" to clone.name, "shortName" to clone.shortName)
    }
}

@Component
@Path("admin/users/{id}/merge")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
class UserMergeResource {
    /** Body: the user to merge into, {"login": ...} or {"id": ...}. */
    @POST
    fun merge(@PathParam("id") id: String, body: Map<String, Any?>?): Map<String, Any?> = MemStore.transactional {
        requireAdmin()
        val from = user(id)
        val into = user((body?.get("id") ?: body?.get("login")) as? String ?: fail(Status.BAD_REQUEST, "'login' is required"))
        if (from == into || from.isRoot || from.isGuest) fail(Status.BAD_REQUEST, "${from.login} can't be merged into ${into.login}")
        mergeUser(from, into)
        mapOf("login" to into.login)
    }
}

@Component
@Path("admin/groups/{id}/users")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
class GroupUsersResource {
    /** Body: the logins of the group's members. */
    @POST
    fun setUsers(@PathParam("id") id: String, logins: List<String>?): List<String> = MemStore.transactional {
        requireAdmin()
        val group = group(id)
        val users = (logins ?: fail(Status.BAD_REQUEST, "The logins are required")).map { XdUser.findUser(it) ?: fail(Status.BAD_REQUEST, "No user $it") }
        setGroupUsers(group, users)
        users.map { it.login }
    }
}

@Component
@Path("admin/locale")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
class LocaleResource {
    /** Body: {"locale": "de"} (a language tag). */
    @PUT
    fun change(body: Map<String, Any?>?): Map<String, Any?> = MemStore.transactional {
        requireAdmin()
        val locale = Locale.forLanguageTag(text(body, "locale"))
        if (locale.language.isEmpty()) fail(Status.BAD_REQUEST, "Not a locale: ${body?.get("locale")}")
        changeLocale(locale)
        mapOf("locale" to locale.toLanguageTag())
    }
}

@Component
@Path("admin/statistics")
@Produces(MediaType.APPLICATION_JSON)
class StatisticsResource {
    @GET
    fun get(): Map<String, Int> = MemStore.transactional {
        requireAdmin(Permission.ADMIN_READ_APP)
        statistics()
    }
}

@Component
@Path("issues/export")
class IssuesExportResource {
    @GET
    @Produces("text/csv")
    fun export(@QueryParam("query") query: String?): String = try {
        MemStore.transactional { exportIssues(issuesOf(query ?: "")) }
    } catch (e: SearchException) {
        fail(Status.fromStatusCode(e.status), e.message ?: "")
    }
}
