/*
 * Serves read-only REST endpoints under /admin/customfield/type that list custom field types or
 * return one by name, as XML or JSON, inside a transaction. Both handlers first require a
 * logged-in user and then read from customFieldTypesManager. The list reads fieldTypes and drops
 * hidden entries, while the single lookup searches types by exact name. urlOf builds the URI of
 * one type for use in links.
 */
package jetbrains.charisma.customfields.oldRest

import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces

import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.charisma.rest.IsLoggedInSecurityConstraint
import jetbrains.charisma.smartadmin.rest.ResponseUtil
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import jetbrains.mps.webr.rpc.rest.runtime.Resource

import webr.framework.url.UrlUtil

@Path("/admin/customfield/type")
@Produces("application/xml;charset=UTF-8", "application/json;charset=UTF-8")
@Transactional
class OldRestCustomTypesResource : Resource {
    @GET
    fun get(): List<CustomFieldTypeRef> {
        IsLoggedInSecurityConstraint.check()
        // Hidden types are filtered out only here; the lookup by name below applies no isHidden
        // filter.
        return customFieldTypesManager.fieldTypes.asSequence().filter({ field: XdCustomFieldType<*> -> !field.isHidden() }).map { CustomFieldTypeRef(it as CustomFieldType<*, *>) }.toList()
    }

    @GET
    @Path("/{typeName}")
    fun getTypeName(@PathParam("typeName") typeName: String): CustomFieldTypeBean {
        IsLoggedInSecurityConstraint.check()
        val type = customFieldTypesManager.types.firstOrNull { it.name == typeName }
        // If no name matches, type is null when it reaches assertExist together with typeName; the
        // !! on the next line throws if execution continues with null.
        ResponseUtil.assertExist("Custom field type", type, typeName, true)
        return CustomFieldTypeBean(type!! as CustomFieldType<*, *>)
    }

    companion object {
        fun urlOf(name: String) = UrlUtil.getRestPathUri("admin", "customfield", "type").addPathElements(name).addQueryParameters()
    }
}
