/*
 * Serves REST endpoints under /admin/customfield/bundle that list, read, create, rename and delete
 * enum field bundles and the single values inside them. Each handler checks login first. Reads
 * then check that the bundle is accessible, and writes check admin or create-project permission.
 * Bundles and values are then resolved through getBundle and getField, which also act as existence
 * checks: shouldExist=true rejects a missing name, and shouldExist=false rejects a name already
 * taken. Results go out through ResponseUtil, with URLs from oldRestBundleService for bundles and
 * from getUrl for values.
 */
package jetbrains.charisma.customfields.oldRest.enumeration

import javax.ws.rs.Consumes
import javax.ws.rs.DELETE
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

import jetbrains.charisma.customfields.complex.common.RequireBundleIsAccessibleSecurityConstraint
import jetbrains.charisma.customfields.oldRest.oldRestBundleService
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.rest.IsLoggedInSecurityConstraint
import jetbrains.charisma.smartadmin.rest.RequireAdminOrCreateProjectPermissionSecurityConstraint
import jetbrains.charisma.smartadmin.rest.ResponseUtil
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import jetbrains.mps.webr.rpc.rest.provider.exception.BadRequestException
import jetbrains.mps.webr.rpc.rest.runtime.Resource

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

import webr.framework.url.UrlUtil

@Path("/admin/customfield/bundle")
@Produces(MediaType.APPLICATION_XML + ";charset=UTF-8", MediaType.APPLICATION_JSON + ";charset=UTF-8")
@Transactional
class OldRestEnumsBundleResource : Resource {

    @GET
    fun get(): List<EnumFieldBundleRef> {
        IsLoggedInSecurityConstraint.check()
        // Turns each bundle returned by XdEnumFieldsBundle.all() into a lightweight reference
        // bean, so no bundle values are loaded into the list.
        return XdEnumFieldsBundle.all().asSequence().map { EnumFieldBundleRef(it) }.toList()
    }

    @GET
    @Path("/{bundleName}")
    fun getBundleName(@PathParam("bundleName") bundleName: String): EnumFieldBundleBean {
        IsLoggedInSecurityConstraint.check()
        RequireBundleIsAccessibleSecurityConstraint.check(bundleName)
        // With shouldExist=true, an unknown bundle name fails the request before the bean is
        // built.
        return EnumFieldBundleBean(getBundle(bundleName = bundleName, shouldExist = true))
    }

    @PUT
    @Consumes(MediaType.APPLICATION_XML)
    fun put(bundle: EnumFieldBundleBean): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        val bundleName = bundle.name

        // The result is ignored because the call is only a guard: with shouldExist=false, an
        // existing bundle of the same name fails the request before anything is created.
        getBundle(bundleName = bundleName!!, shouldExist = false)

        val enumBundle = XdEnumFieldsBundle.new {
            name = bundleName
        }

        // Values keep their order from the request body, so the first gets ordinal 0, the second
        // 1, and so on. A body with no value list creates an empty bundle.
        bundle.value?.forEachIndexed { index, buildBean ->
            XdEnumField.new {
                name = buildBean.value!!
                this.bundle = enumBundle
                description = buildBean.description
                // A value sent without a color gets color index 0.
                colorIndex = buildBean.colorIndex ?: 0
                ordinal = index
            }
        }

        return ResponseUtil.created(oldRestBundleService.urlOf(enumBundle))
    }

    @POST
    @Path("/{bundleName}")
    fun postBundleName(@PathParam("bundleName") bundleName: String, @QueryParam("newName") newName: String?): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()

        val bundle = getBundle(bundleName = bundleName, shouldExist = true)!!
        ResponseUtil.isRequired("newName", newName)
        val oldName = bundle.name
        // The duplicate check runs only when the name actually changes. Renaming "Priority" to
        // "Priority" skips the lookup, which would otherwise find the bundle itself and reject it,
        // yet it still returns an update response carrying both names.
        if (newName != oldName) {
            getBundle(bundleName = newName!!, shouldExist = false)
            bundle.name = newName
        }
        return ResponseUtil.updated(oldRestBundleService.urlOf(bundle), oldName, newName)
    }

    @DELETE
    @Path("/{bundleName}")
    fun deleteBundleName(@PathParam("bundleName") bundleName: String): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        val bundle = getBundle(bundleName = bundleName, shouldExist = true)!!
        // Nothing is removed in this method; the underlying entity is handed to
        // ResponseUtil.deleted.
        return ResponseUtil.deleted(bundle.entity)
    }

    @GET
    @Path("/{bundleName}/{fieldValue}")
    fun getBundleNameFieldValue(@PathParam("bundleName") bundleName: String, @PathParam("fieldValue") fieldValue: String): EnumFieldBean {
        IsLoggedInSecurityConstraint.check()
        RequireBundleIsAccessibleSecurityConstraint.check(bundleName)
        val bundle = getBundle(bundleName = bundleName, shouldExist = true)!!
        val field = getField(bundle = bundle, fieldValue = fieldValue, shouldExist = true)
        return EnumFieldBean(field!!)
    }

    @PUT
    @Path("/{bundleName}/{fieldValue}")
    @Consumes(MediaType.APPLICATION_XML, MediaType.TEXT_PLAIN)
    fun putBundleNameFieldValue(@PathParam("bundleName") bundleName: String, @PathParam("fieldValue") fieldValue: String, @QueryParam("description") description: String?, @QueryParam("colorIndex") colorIndex: Int?): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        val bundle = getBundle(bundleName = bundleName, shouldExist = true)!!
        // Works as a guard only: a value with this name already in the bundle fails the request.
        getField(bundle = bundle, fieldValue = fieldValue, shouldExist = false)

        val field = XdEnumField.new {
            name = fieldValue
            this.bundle = bundle
            this.description = description
            this.colorIndex = colorIndex ?: 0
        }

        return ResponseUtil.created(getUrl(field = field))
    }

    @POST
    @Path("/{bundleName}/{fieldValue}")
    fun postBundleNameFieldValue(@PathParam("bundleName") bundleName: String,
                                 @PathParam("fieldValue") fieldValue: String,
                                 @QueryParam("newValue") newValue: String?,
                                 @QueryParam("description") description: String?,
                                 @QueryParam("localizedName") localizedName: String?,
                                 @QueryParam("colorIndex") colorIndex: Int?): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        val bundle = getBundle(bundleName = bundleName, shouldExist = true)!!
        val field = getField(bundle = bundle, fieldValue = fieldValue, shouldExist = true)!!

        // A null or empty localizedName leaves the localization untouched. A non-empty one is
        // rejected with a bad request when the field reports that it cannot be localized.
        if (!localizedName.isNullOrEmpty()) {
            if (field.canBeLocalized()) {
                field.localizedName = localizedName
            } else {
                throw BadRequestException("Field can't be localized")
            }
        }
        // Each optional parameter is applied only when present. An empty description string is
        // present, so it does overwrite the old one.
        description?.let { field.description = description }
        colorIndex?.let { field.colorIndex = colorIndex }
        val oldValue = field.name
        // Renaming needs a non-empty newValue that differs from the current name. For example,
        // fieldValue "Major" with newValue "Minor" first checks that "Minor" is free in the same
        // bundle, while newValue "Major" changes nothing.
        if (!newValue.isNullOrEmpty()) {
            if (newValue != oldValue) {
                getField(bundle = bundle, fieldValue = newValue!!, shouldExist = false)
                field.name = newValue
            }
        }

        // newValue may be null or empty here when no rename was asked for, and it is passed to the
        // response as given.
        return ResponseUtil.updated(getUrl(field = field), oldValue, newValue)
    }

    @DELETE
    @Path("/{bundleName}/{fieldValue}")
    fun deleteBundleNameFieldValue(@PathParam("bundleName") bundleName: String, @PathParam("fieldValue") fieldValue: String): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        val bundle = getBundle(bundleName = bundleName, shouldExist = true)!!
        val field = getField(bundle = bundle, fieldValue = fieldValue, shouldExist = true)
        return ResponseUtil.deleted(field!!.entity)
    }


    // Finds a bundle by name; assertExist fails the request if its presence doesn't match shouldExist
    private fun getBundle(bundleName: String, shouldExist: Boolean): XdEnumFieldsBundle? {
        // Only the first match by name is used, so any later bundles with the same name are never
        // returned here.
        val bundle = XdEnumFieldsBundle.filter { it.name eq bundleName }.firstOrNull()
        ResponseUtil.assertExist("Enum bundle", bundle, bundleName, shouldExist)
        return bundle
    }

    // Finds a bundle value by name; assertExist fails the request if its presence doesn't match shouldExist
    private fun getField(bundle: XdEnumFieldsBundle, fieldValue: String, shouldExist: Boolean): XdEnumField? {
        // The search covers only the children of the given bundle, so equal value names in
        // different bundles do not conflict.
        val field = bundle.children.filter { it.name eq fieldValue }.firstOrNull()
        ResponseUtil.assertExist("Enum bundle value", field, fieldValue, shouldExist)
        return field as XdEnumField?
    }

    private fun getUrl(field: XdEnumField): UrlUtil.Url {
        // Builds /admin/customfield/bundle/{bundle name}/{value name}, the same path that the
        // value endpoints in this class accept, so the returned URL can be used to fetch the value
        // again.
        return UrlUtil.getRestPathUri("admin", "customfield", "bundle").addPathElements(field.bundle!!.name, field.name).addQueryParameters()
    }

}
