/*
 * Serves the old REST endpoints under /admin/customfield/userBundle, which list, read, create,
 * rename and delete user bundles and add or remove a bundle's individual users and groups. Each
 * endpoint first requires a logged-in user; listing filters bundles by read access, reading one
 * bundle checks its accessibility by name, and every change also requires the
 * admin-or-create-project constraint. Every lookup goes through a private find helper that passes
 * the found entity (or null), a label, the searched name and a verifyExistence flag to
 * ResponseUtil.assertExist before returning the result.
 */
package jetbrains.charisma.customfields.oldRest.user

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
import jetbrains.charisma.customfields.complex.common.isAccessible
import jetbrains.charisma.customfields.oldRest.oldRestBundleService
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.rest.IsLoggedInSecurityConstraint
import jetbrains.charisma.smartadmin.rest.RequireAdminOrCreateProjectPermissionSecurityConstraint
import jetbrains.charisma.smartadmin.rest.ResponseUtil
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import jetbrains.mps.webr.rpc.rest.runtime.Resource
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.XdUser
import jetbrains.youtrack.persistent.XdUserGroup

import kotlinx.dnq.toXd
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

@Path("/admin/customfield/userBundle")
@Produces("application/xml;charset=UTF-8", "application/json;charset=UTF-8")
@Transactional
class OldRestUsersBundleResource : Resource {

    /**
     * Returns one UserFieldBundleRef per bundle that passes isAccessible(READ) for the caller; if
     * none pass, the list is empty.
     */
    @GET
    fun get(): List<UserFieldBundleRef> {
        IsLoggedInSecurityConstraint.check()

        // The session user is converted once and reused for every bundle's access test.
        val user = loggedInUser.toXd<XdUser>()
        return XdUsersBundle.all().asSequence()
                .filter { it.isAccessible(Operation.READ, user) }
                .map {
                    UserFieldBundleRef(it)
                }
                .toList()
    }

    @GET
    @Path("/{bundleName}")
    fun getBundleName(@PathParam("bundleName") bundleName: String,
                      @QueryParam("plainUserList") plainUserList: Boolean?): UserFieldBundle {
        IsLoggedInSecurityConstraint.check()
        // Accessibility is checked by name before the bundle is loaded and serialized.
        RequireBundleIsAccessibleSecurityConstraint.check(bundleName)

        // A missing plainUserList query parameter is treated as false; the !! relies on the lookup
        // run with verifyExistence true.
        return UserFieldBundle(findUsersBundle(bundleName, verifyExistence = true)!!, plainUserList ?: false)
    }

    @PUT
    @Consumes("application/xml")
    fun put(bundle: UserFieldBundle): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()

        // A body without a name fails here with !!, before any lookup or write.
        val name = bundle.name!!

        // The result is discarded; the call runs only for the assertExist check with
        // verifyExistence false, and it runs before the new bundle exists.
        findUsersBundle(name, false)

        val usersBundle = XdUsersBundle.new {
            this.name = name
        }

        // A null user list is skipped; each login is looked up globally with verifyExistence true,
        // and only non-null results are added to individuals.
        bundle.user?.forEach {
            val login = it.login
            val user = findUser(login, verifyExistence = true)
            if (user != null) {
                usersBundle.individuals.add(user)
            }
        }
        // Groups follow the same pattern as users, matched by group name.
        bundle.userGroup?.forEach {
            val groupName = it.name
            val group = findGroup(groupName, verifyExistence = true)
            if (group != null) {
                usersBundle.groups.add(group)
            }
        }
        return ResponseUtil.created(oldRestBundleService.urlOf(usersBundle))

    }

    @POST
    @Path("/{bundleName}")
    fun postBundleName(@PathParam("bundleName") bundleName: String, @QueryParam("newName") newName: String?): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()
        val bundle = findUsersBundle(bundleName, true)!!
        // The bundle lookup runs before this check, so an unknown bundleName is reported ahead of
        // a missing newName.
        ResponseUtil.isRequired("newName", newName)

        val oldName = bundle.name
        // With an unchanged name, no lookup or write happens, and the response still receives the
        // same old and new name.
        if (newName != oldName) {
            // Runs the same verifyExistence-false lookup as put against the target name before the
            // rename is written.
            findUsersBundle(newName!!, false)
            bundle.name = newName
        }

        return ResponseUtil.updated(oldRestBundleService.urlOf(bundle), oldName, newName)
    }

    @DELETE
    @Path("/{bundleName}")
    fun deleteBundleName(@PathParam("bundleName") bundleName: String): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()

        // The bundle's raw entity is handed to ResponseUtil.deleted, which produces the response.
        return ResponseUtil.deleted(findUsersBundle(bundleName, true)!!.entity)
    }

    @PUT
    @Path("/{bundleName}/individual/{userName}")
    fun putBundleNameIndividualUserName(@PathParam("bundleName") bundleName: String,
                                        @PathParam("userName") userName: String): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()

        val bundle = findUsersBundle(bundleName, true)!!
        // A lookup among the bundle's own individuals with the flag false runs before the global
        // user lookup and the add.
        findIndividualUser(bundle, userName, false)
        bundle.individuals.add(findUser(userName, true)!!)

        return ResponseUtil.created(oldRestBundleService.urlOf(bundle))
    }

    @PUT
    @Path("/{bundleName}/group/{groupName}")
    fun putBundleNameGroupGroupName(@PathParam("bundleName") bundleName: String,
                                    @PathParam("groupName") groupName: String): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()

        val bundle = findUsersBundle(bundleName, true)!!
        // Same order as for users: in-bundle group lookup with the flag false, then a global
        // lookup with the flag true, then the add.
        findUserGroup(bundle, groupName, false)
        bundle.groups.add(findGroup(groupName, true)!!)
        return ResponseUtil.created(oldRestBundleService.urlOf(bundle))
    }

    @DELETE
    @Path("/{bundleName}/individual/{fieldValue}")
    fun deleteBundleNameIndividualFieldValue(@PathParam("bundleName") bundleName: String,
                                             @PathParam("fieldValue") fieldValue: String): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()

        val bundle = findUsersBundle(bundleName, true)!!
        val individuals = bundle.individuals
        // The user to remove is searched only among this bundle's individuals, not among all
        // users.
        individuals.remove(findIndividualUser(bundle, fieldValue, true)!!)
        // After removal, the same in-bundle lookup is repeated with the flag false.
        findIndividualUser(bundle, fieldValue, false)
        return Response.ok().build()

    }

    @DELETE
    @Path("/{bundleName}/group/{fieldValue}")
    fun deleteBundleNameGroupFieldValue(@PathParam("bundleName") bundleName: String,
                                        @PathParam("fieldValue") fieldValue: String): Response {
        IsLoggedInSecurityConstraint.check()
        RequireAdminOrCreateProjectPermissionSecurityConstraint.check()

        val bundle = findUsersBundle(bundleName, true)!!
        val groups = bundle.groups
        // As for individuals, removal is followed by a repeat in-bundle lookup with the flag
        // false.
        groups.remove(findUserGroup(bundle, fieldValue, true)!!)
        findUserGroup(bundle, fieldValue, false)
        return Response.ok().build()
    }

    private fun findUsersBundle(bundleName: String, verifyExistence: Boolean): XdUsersBundle? {
        // Matches the name exactly; firstOrNull returns one bundle even if several share the name.
        val usersBundle = XdUsersBundle.filter { it.name eq bundleName }.firstOrNull()
        ResponseUtil.assertExist("Users bundle", usersBundle?.entity, bundleName, verifyExistence)
        return usersBundle
    }

    private fun findIndividualUser(bundle: XdUsersBundle, login: String, verifyExistence: Boolean): XdUser? {
        // Scoped to the given bundle's individuals, so a user who exists globally but is not a
        // member yields null.
        val user = bundle.individuals.filter { it.login eq login }.firstOrNull()
        ResponseUtil.assertExist("User", user?.entity, login, verifyExistence)
        return user
    }

    private fun findUserGroup(bundle: XdUsersBundle, groupName: String, verifyExistence: Boolean): XdUserGroup? {
        // Scoped to the bundle's groups in the same way as findIndividualUser.
        val userGroup = bundle.groups.filter { it.name eq groupName }.firstOrNull()
        ResponseUtil.assertExist("Group", userGroup?.entity, groupName, verifyExistence)
        return userGroup
    }

    private fun findUser(login: String, verifyExistence: Boolean): XdUser? {
        // Global lookup through XdUser.findUser, independent of any bundle.
        val user = XdUser.findUser(login)
        ResponseUtil.assertExist("User", user?.entity, login, verifyExistence)
        return user
    }

    private fun findGroup(name: String, verifyExistence: Boolean): XdUserGroup? {
        // Global lookup through XdUserGroup.find, independent of any bundle.
        val group = XdUserGroup.find(name)
        ResponseUtil.assertExist("Group", group?.entity, name, verifyExistence)
        return group
    }

}
