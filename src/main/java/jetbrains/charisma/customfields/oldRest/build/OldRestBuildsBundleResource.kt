/*
 * Exposes build bundles and the builds inside them as a REST resource for listing, reading,
 * creating, renaming, updating and deleting. Every endpoint first runs
 * IsLoggedInSecurityConstraint; reads add a per-bundle accessibility check, while writes require
 * admin or create-project permission. Endpoints resolve their targets by name through findBundle
 * and findBuild, which pass the lookup result to ResponseUtil.assertExist with a flag saying
 * whether the name is expected to exist. Create and rename paths call them with false before
 * writing. Write responses are built by ResponseUtil from the URL of the affected bundle or build.
 */
package jetbrains.charisma.customfields.oldRest.build

import javax.ws.rs.Consumes
import javax.ws.rs.DELETE
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.Response

import jetbrains.charisma.customfields.complex.common.RequireBundleIsAccessibleSecurityConstraint
import jetbrains.charisma.customfields.oldRest.oldRestBundleService
import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.rest.IsLoggedInSecurityConstraint
import jetbrains.charisma.smartadmin.rest.RequireAdminOrCreateProjectPermissionSecurityConstraint
import jetbrains.charisma.smartadmin.rest.ResponseUtil
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import jetbrains.mps.webr.rpc.rest.runtime.Resource

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.filterIsInstance
import kotlinx.dnq.query.firstOrNull

import webr.framework.url.UrlUtil

@Path("/admin/customfield/buildBundle")
@Produces("application/xml;charset=UTF-8", "application/json;charset=UTF-8")
@Transactional
class OldRestBuildsBundleResource : Resource {

    @GET
    fun get(): List<BuildBundleRef> {
        IsLoggedInSecurityConstraint.check()
        // Only the login check applies here, and the list covers every bundle returned by
        // XdBuildsBundle.all().
        return XdBuildsBundle.all().asSequence().map { BuildBundleRef(it) }.toList()
    }

    @GET
    @Path("/{bundleName}")
    fun getBundleName(@PathParam("bundleName") bundleName: String): BuildBundleBean {
        IsLoggedInSecurityConstraint.check()
        RequireBundleIsAccessibleSecurityConstraint.check(bundleName)
        // The !! follows a lookup made with shouldExist true, so assertExist has already seen a
        // null result before it reaches here.
        return BuildBundleBean(findBundle(bundleName, true)!!)
    }

    @PUT
    @Consumes("application/xml")
    fun put(bundleBean: BuildBundleBean): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        // A body without a name fails on this !! before any lookup or write happens.
        val name = bundleBean.name!!
        // The result is discarded: the call runs only for the shouldExist false check on the name,
        // and it happens before the new bundle is created.
        findBundle(name, false)
        val bundle = XdBuildsBundle.new {
            this.name = bundleBean.name!!
        }
        // Builds are created in body order with ordinal set to the list index. For example, three
        // builds get 0, 1 and 2. A missing colorIndex becomes 0, and a missing value fails on !!.
        bundleBean.build?.forEachIndexed { index, buildBean ->
            XdBuild.new {
                this.name = buildBean.value!!
                this.bundle = bundle
                this.assembleDate = buildBean.assembleDate
                this.description = buildBean.description
                this.colorIndex = buildBean.colorIndex ?: 0
                this.ordinal = index
            }
        }

        return ResponseUtil.created(oldRestBundleService.urlOf(bundle))
    }

    @POST
    @Path("/{bundleName}")
    fun postBundleName(@PathParam("bundleName") bundleName: String,
                       @QueryParam("newName") newName: String?): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        val bundle = findBundle(bundleName, true)!!
        // The required check comes before the comparison, which is why the later newName!! is
        // reached only with a value.
        ResponseUtil.isRequired("newName", newName)
        val oldName = bundle.name
        // When the name is unchanged there is no lookup and no write, so renaming a bundle to its
        // own name never meets the shouldExist false check against itself.
        if (newName != oldName) {
            findBundle(newName!!, false)
            bundle.name = newName
        }

        // oldName was captured before the rename, so the response can report both names.
        return ResponseUtil.updated(oldRestBundleService.urlOf(bundle), oldName, newName)
    }

    @DELETE
    @Path("/{bundleName}")
    fun deleteBundleName(@PathParam("bundleName") bundleName: String): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        val bundle = findBundle(bundleName, true)!!
        return ResponseUtil.deleted(bundle.entity)
    }

    @GET
    @Path("/{bundleName}/{buildName}")
    fun getBundleNameBuildName(@PathParam("bundleName") bundleName: String,
                               @PathParam("buildName") buildName: String): BuildBean {
        IsLoggedInSecurityConstraint.check()
        RequireBundleIsAccessibleSecurityConstraint.check(bundleName)
        val bundle = findBundle(bundleName, true)
        return BuildBean(findBuild(bundle!!, buildName, true))
    }

    @PUT
    @Path("/{bundleName}/{buildName}")
    fun putBundleNameBuildName(@PathParam("bundleName") bundleName: String,
                               @PathParam("buildName") buildName: String,
                               @QueryParam("description") description: String?,
                               @QueryParam("colorIndex") colorIndex: Int?,
                               @QueryParam("assembleDate") assembleDate: Long?): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        val bundle = findBundle(bundleName, true)!!
        // The duplicate check is scoped to this bundle's children, so the same build name can
        // exist in other bundles.
        findBuild(bundle, buildName, false)
        val build = XdBuild.new {
            // The new build is linked from both sides: it is added to bundle.children and its
            // bundle property is set.
            bundle.children.add(this)
            // assembleDate is set both before and after the bundle; keep both assignments
            this.assembleDate = assembleDate
            this.bundle = bundle
            this.assembleDate = assembleDate
            this.description = description
            this.colorIndex = colorIndex ?: 0
            this.name = buildName
        }

        return ResponseUtil.created(getUrl(build))
    }

    @POST
    @Path("/{bundleName}/{buildName}")
    fun postBundleNameBuildName(@PathParam("bundleName") bundleName: String,
                                @PathParam("buildName") buildName: String,
                                @QueryParam("newName") newName: String?,
                                @QueryParam("description") description: String?,
                                @QueryParam("colorIndex") colorIndex: Int?,
                                @QueryParam("assembleDate") assembleDate: Long?): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        val bundle = findBundle(bundleName, true)!!
        val field = findBuild(bundle, buildName, true)!!
        // Only query parameters that are present overwrite fields, so omitted ones leave the
        // stored values as they are.
        assembleDate?.let { field.assembleDate = it }
        val oldName = field.name
        // A rename happens only for a non-empty name that differs from the current one. For
        // example, passing the current name skips the lookup, which would otherwise find the build
        // itself.
        if (newName != null && !newName.isEmpty() && oldName != newName) {
            findBuild(bundle, newName, false)
            field.name = newName
        }
        // TODO: allow to remove assembleDate?
        description?.let { field.description = it }
        colorIndex?.let { field.colorIndex = it }

        // newName is passed as given, even when it is null or equal to oldName.
        return ResponseUtil.updated(getUrl(field), oldName, newName)
    }

    @DELETE
    @Path("/{bundleName}/{buildName}")
    fun deleteBundleNameBuildName(@PathParam("bundleName") bundleName: String,
                                  @PathParam("buildName") buildName: String): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        val bundle = findBundle(bundleName, true)!!
        val build = findBuild(bundle, buildName, true)!!
        return ResponseUtil.deleted(build.entity)
    }

    private fun findBuild(bundle: XdBuildsBundle, buildName: String, shouldExist: Boolean): XdBuild? {
        // Only XdBuild children are matched, and if names repeat, the first match is returned.
        val field = bundle.children.filterIsInstance(XdBuild).filter { it.name eq buildName }.firstOrNull()
        ResponseUtil.assertExist("Build", field, buildName, shouldExist)
        return field
    }


    private fun getUrl(build: XdBuild): UrlUtil.Url {
        // The path elements admin, customfield and buildBundle mirror the class @Path, followed by
        // the bundle and build names. The !! requires the build to be attached to a bundle.
        return UrlUtil.getRestPathUri("admin", "customfield", "buildBundle").addPathElements(build.bundle!!.name, build.name).addQueryParameters()
    }

    private fun findBundle(bundleName: String, shouldExist: Boolean): XdBuildsBundle? {
        // The also block runs the existence check and then returns the lookup result, which may be
        // null, unchanged.
        return XdBuildsBundle.filter { it.name eq bundleName }.firstOrNull()
            .also { bundle -> ResponseUtil.assertExist("Build bundle", bundle, bundleName, shouldExist) }
    }
}
