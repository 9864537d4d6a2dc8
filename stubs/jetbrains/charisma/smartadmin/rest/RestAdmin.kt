// Stand-in for the host's old admin REST helpers (jetbrains.charisma.smartadmin.rest): the admin check of old REST
// resources, their answers (created, updated, deleted; 404 for what is missing, 409 for a name already taken, 400 for
// a missing parameter), query parameters as a map, and the JAXB refs of users, groups and name/value pairs.
package jetbrains.charisma.smartadmin.rest

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.rpc.rest.provider.exception.BadRequestException
import jetbrains.mps.webr.rpc.rest.provider.exception.ForbiddenException
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import webr.framework.url.UrlUtil
import java.net.URI
import javax.ws.rs.ClientErrorException
import javax.ws.rs.NotFoundException
import javax.ws.rs.core.MultivaluedMap
import javax.ws.rs.core.Response
import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement

/** Admin rights or the right to create projects (the stand-in's permissions have only the first: only root has it). */
object RequireAdminOrCreateProjectPermissionSecurityConstraint {
    @JvmStatic
    fun check() {
        if (!xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)) throw ForbiddenException("You have no admin rights")
    }
}

object ResponseUtil {
    @JvmStatic
    fun created(url: UrlUtil.Url): Response = Response.created(URI(url.toString())).build()

    @JvmStatic
    fun updated(url: UrlUtil.Url, oldName: String?, newName: String?): Response = Response.ok().location(URI(url.toString())).build()

    /** Deletes [entity]; a bundle value leaves its bundle as the module removes one (XdField.remove), so its RemoveFieldHandlers run. */
    @JvmStatic
    fun deleted(entity: Entity): Response {
        when (val xd = entity.toXd<XdEntity>()) {
            is XdField -> xd.remove()
            else -> xd.delete()
        }
        return Response.ok().build()
    }

    /** Fails with 404 when [value] is null but should exist, with 409 when it exists but should not. */
    @JvmStatic
    fun assertExist(kind: String, value: Any?, name: String, shouldExist: Boolean) {
        if (shouldExist && value == null) throw NotFoundException("$kind [$name] not found")
        if (!shouldExist && value != null) throw ClientErrorException("$kind [$name] already exists", Response.Status.CONFLICT)
    }

    @JvmStatic
    fun isRequired(name: String, value: String?) {
        if (value.isNullOrEmpty()) throw BadRequestException("Parameter [$name] is required")
    }
}

object RestEntities {
    /** The first value of each query parameter. */
    @JvmStatic
    fun getSingleValuedMap(parameters: MultivaluedMap<String, String>): Map<String, String> =
        parameters.mapValues { it.value.first() }
}

@XmlAccessorType(XmlAccessType.FIELD)
class Property(name: String? = null, value: Any? = null) {
    @XmlAttribute(name = "name")
    val name: String? = name

    @XmlAttribute(name = "value")
    val value: String? = value?.toString()
}

@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
class UserRef(user: Entity? = null) {
    @XmlAttribute(name = "login")
    var login: String = user?.toXd<XdUser>()?.login ?: ""

    @XmlAttribute(name = "url")
    var url: String? = user?.let { UrlUtil.getRestPathUri("admin", "user", login).toString() }
}

@XmlRootElement(name = "userGroup")
@XmlAccessorType(XmlAccessType.FIELD)
class UserGroupRef(group: Entity? = null) {
    @XmlAttribute(name = "name")
    var name: String = group?.toXd<XdUserGroup>()?.name ?: ""

    @XmlAttribute(name = "url")
    var url: String? = group?.let { UrlUtil.getRestPathUri("admin", "group", name).toString() }
}
