/*
 * Serves REST endpoints under /admin/customfield/field that list, read, create, update and delete
 * custom field prototypes, with every call running in a transaction. Reads need only a logged-in
 * user, while writes also need admin or create-project permission. Create and update trim and
 * check names through assertNotExisted, apply the flag parameters, and then give the whole query
 * map to the field type's setDefaults. They then wait for permission cache recalculation and
 * answer with a location built by urlOf. Deletion is handed to a background job, and the reply is
 * sent straight away.
 */
package jetbrains.charisma.customfields.oldRest

import javax.ws.rs.DELETE
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.Context
import javax.ws.rs.core.Response
import javax.ws.rs.core.UriInfo

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistent.IssueFolderUtil
import jetbrains.charisma.rest.IsLoggedInSecurityConstraint
import jetbrains.charisma.rest.RestUtil
import jetbrains.charisma.smartadmin.rest.RequireAdminOrCreateProjectPermissionSecurityConstraint
import jetbrains.charisma.smartadmin.rest.ResponseUtil
import jetbrains.charisma.smartadmin.rest.RestEntities
import jetbrains.charisma.smartui.watchFolder.SpecialFolders
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import jetbrains.mps.webr.rpc.rest.provider.exception.BadRequestException
import jetbrains.mps.webr.rpc.rest.runtime.Resource
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.persistent.XdProject

import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.mapDistinct

import webr.framework.url.UrlUtil
import webr.framework.url.UrlUtil.Url

@Path("/admin/customfield/field")
@Produces("application/xml;charset=UTF-8", "application/json;charset=UTF-8")
@Transactional
class OldRestCustomFieldsPrototypesResource : Resource {

    @GET
    fun get(@QueryParam("types") types: Set<String>, @QueryParam("projects") projects: Set<String>): List<CustomFieldPrototypeRef> {
        IsLoggedInSecurityConstraint.check()
        val requestedTypes = types.map { customFieldTypesManager.getType(it) }
        var prototypes = XdCustomFieldPrototype.all().asSequence()
        if (requestedTypes.isNotEmpty()) {
            // Each requested type name is resolved through customFieldTypesManager.getType before
            // comparison, so prototypes are matched by type object, not by name.
            prototypes = prototypes.filter { requestedTypes.contains(it.type) }
        }
        val folders = SpecialFolders.getProjects(IssueFolderUtil.findByIds(projects)).asQuery(XdProject)
        if (folders.isNotEmpty()) {
            // A prototype is kept when at least one of its project instances belongs to a
            // requested project; for example, with instances in projects A and B, a request for B
            // keeps it and a request for C drops it.
            prototypes = prototypes.filter { prototype -> prototype.instances.mapDistinct(XdProjectCustomField::project).intersect(folders).isNotEmpty() }
        }

        return prototypes.map { CustomFieldPrototypeRef(it) }.toList()
    }

    @GET
    @Path("/{customFieldName}")
    fun getCustomFieldName(@PathParam("customFieldName") customFieldName: String): CustomFieldPrototypeBean {
        IsLoggedInSecurityConstraint.check()
        val prototype = findExisted(customFieldName)
        return CustomFieldPrototypeBean(prototype)
    }

    @PUT
    @Path("/{customFieldName}")
    @Produces("application/xml;charset=UTF-8", "application/json;charset=UTF-8")
    fun putCustomFieldName(@PathParam("customFieldName") customFieldName: String,
                           @QueryParam("type") type: String?,
                           @QueryParam("isPrivate") isPrivate: Boolean,
                           @QueryParam("visibleByDefault") visibleByDefault: Boolean,
                           @QueryParam("autoAttached") autoAttached: Boolean,
                           @QueryParam("typeName") typeName: String?,
                           @Context uriInfo: UriInfo?): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        // The trimmed name is both checked for uniqueness and stored, so surrounding spaces cannot
        // create a near-duplicate.
        val name = customFieldName.trim()
        assertNotExisted(name)
        // When both are supplied, type wins over typeName.
        val s = type ?: typeName
        if (s != null) {
            // typeOf uses first with a predicate, so an unknown type name throws
            // NoSuchElementException rather than a BadRequestException.
            val cType = typeOf(s)

            val prototype = cType.getXdPrototype(name)
            prototype.defaults.isPrivate = isPrivate
            prototype.defaultVisibility = visibleByDefault
            prototype.autoAttached = autoAttached
            if (uriInfo != null) {
                // The full query map is passed on, including parameters already handled above, so
                // type-specific defaults travel as ordinary query parameters.
                cType.setDefaults(prototype, RestEntities.getSingleValuedMap(uriInfo.queryParameters))
            }
            // Blocks until the permission cache is recalculated, so the created response is sent
            // only after that.
            RestUtil.waitForPermissionCacheRecalculation()

            return ResponseUtil.created(urlOf(name))
        }
        throw BadRequestException("Either type or typeName is required")
    }

    @POST
    @Path("/{customFieldName}")
    fun postCustomFieldName(@PathParam("customFieldName") customFieldName: String,
                            @QueryParam("newName") newName: String?,
                            @QueryParam("isPrivate") isPrivate: Boolean?,
                            @QueryParam("visibleByDefault") visibleByDefault: Boolean?,
                            @QueryParam("localizedName") localizedName: String?,
                            @QueryParam("autoAttached") autoAttached: Boolean?,
                            @Context uriInfo: UriInfo?): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        // This is a partial update: every null parameter leaves its setting unchanged, and an
        // empty localizedName is ignored as well.
        val trimmedNewName: String? = newName?.trim()
        val prototype = findExisted(customFieldName)
        if (localizedName != null && localizedName.isNotEmpty()) {
            if (prototype.canBeLocalized()) {
                prototype.localizedName = localizedName
            } else {
                throw BadRequestException("Field can't be localized")
            }
        }
        if (isPrivate != null) {
            // isPrivate is written to every existing project instance and also to the defaults
            // used for new ones.
            prototype.instances.asSequence().forEach {
                it.isPrivate = isPrivate
            }
            prototype.defaults.isPrivate = isPrivate
        }
        if (visibleByDefault != null) {
            prototype.defaultVisibility = visibleByDefault
        }
        if (autoAttached != null) {
            prototype.autoAttached = autoAttached
        }
        // The old name is captured before any rename so the response can report both names.
        val oldName = prototype.name
        // For example, newName " Priority " on field "Priority" trims to the same name and is
        // skipped, so assertNotExisted never trips over the field itself.
        if (trimmedNewName != null && trimmedNewName.isNotEmpty() && trimmedNewName != oldName) {
            assertNotExisted(trimmedNewName)
            prototype.name = trimmedNewName
        }
        if (uriInfo != null) {
            prototype.type.setDefaults(prototype, RestEntities.getSingleValuedMap(uriInfo.queryParameters))
        }
        RestUtil.waitForPermissionCacheRecalculation()
        return ResponseUtil.updated(urlOf(prototype.name), oldName, trimmedNewName)
    }

    @DELETE
    @Path("/{customFieldName}")
    fun deleteCustomFieldName(@PathParam("customFieldName") customFieldName: String): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        // Unlike the other endpoints, this one looks the prototype up directly, because it needs
        // the result for the job.
        val field = XdCustomFieldPrototype.findPrototype(customFieldName)
        if (field == null) {
            ResponseUtil.assertExist("Custom field prototype", null, customFieldName, true)
        } else {
            // deletion runs as a background job in its own transaction
            userActionJobContainer.getOrCreateJob(Runnable {
                DnqUtils.getTransientStore().transactional {
                    // The job captures the prototype found in this request and deletes it inside a
                    // transient-store transaction.
                    field.deleteField()
                }
            }, "Delete prototype " + field.name, field.entity)
        }
        // ACCEPTED is returned without waiting for the job, so the field may still exist when the
        // client receives the reply.
        return Response.status(Response.Status.ACCEPTED).build()
    }

    /**
     * This method relies on ResponseUtil.assertExist to end the request when the name is unknown,
     * which is what the !! below depends on.
     */
    private fun findExisted(name: String): XdCustomFieldPrototype {
        val prototype = XdCustomFieldPrototype.findPrototype(name)
        if (prototype == null) {
            ResponseUtil.assertExist("Custom field prototype", null, name, true)
        }
        return prototype!!
    }

    private fun assertNotExisted(name: String) {
        // The lookup result is passed to ResponseUtil.assertExist with the flag false, the
        // opposite of findExisted, so only a name that is already taken is reported.
        XdCustomFieldPrototype.findPrototype(name)?.let {
            ResponseUtil.assertExist("Custom field prototype", it.entity, name, false)
        }
    }

    private fun typeOf(name: String): XdCustomFieldType<*> {
        // The match is an exact string comparison against each registered type's name.
        return customFieldTypesManager.fieldTypes.first({ it.name == name })
    }

    companion object {

        /**
         * Builds admin/customfield/field/<name> as the location returned by the create and update
         * endpoints.
         */
        fun urlOf(name: String): Url {
            return UrlUtil.getRestPathUri("admin", "customfield", "field").addPathElements(name).addQueryParameters()
        }
    }
}
