/*
 * Builds the old REST URL of a project's custom field,
 * admin/project/<shortName>/customfield/<fieldName>, with no query parameters.
 */
package jetbrains.charisma.customfields.oldRest

import jetbrains.youtrack.persistent.XdProject

import webr.framework.url.UrlUtil

class OldRestProjectCustomFieldsResource {
    companion object {
        fun urlOf(project: XdProject, fieldName: String) =
            UrlUtil.getRestPathUri("admin", "project", project.shortName, "customfield").addPathElements(fieldName).addQueryParameters()
    }
}
