// Stand-in for the host's saved searches (jetbrains.charisma.watchfolder): a project lead's saved search of the
// project's unassigned issues, kept under the lead's search settings.
package jetbrains.charisma.watchfolder

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.persistent.XdSearchRequest
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

class XdSavedQuery(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdSavedQuery>("SavedQuery", LegacyStoreContainer)

    var name by xdRequiredStringProp()
    var query by xdRequiredStringProp()
    var owner: XdSearchRequest by xdLink1(XdSearchRequest)
}

class SavedQueriesProvider {
    fun getUnassignedInProjectQuery(shortName: String, undefinedAssignee: String): String =
        "project: ${quote(shortName)} Assignee: ${quote(undefinedAssignee)}"

    /** The lead's saved search of the project's unassigned issues; none without an undefined-assignee text. */
    fun getProjectLeadExplicitQuery(searchRequest: XdSearchRequest, shortName: String, undefinedAssignee: String?): XdSavedQuery? {
        if (undefinedAssignee == null) return null
        val name = nameOf(shortName)
        return XdSavedQuery.all().asSequence().firstOrNull { it.owner == searchRequest && it.name == name }
    }

    fun getOrCreateProjectLeadExplicitQuery(searchRequest: XdSearchRequest, shortName: String, undefinedAssignee: String?): XdSavedQuery? {
        if (undefinedAssignee == null) return null
        return getProjectLeadExplicitQuery(searchRequest, shortName, undefinedAssignee) ?: XdSavedQuery.new {
            name = nameOf(shortName)
            query = getUnassignedInProjectQuery(shortName, undefinedAssignee)
            owner = searchRequest
        }
    }

    private fun nameOf(shortName: String) =
        localizer.localizedMsgInServerLocale("youtrack.savedsearch.unassigned_in_project_name", shortName)

    private fun quote(text: String) = if (text.any { it.isWhitespace() }) "{$text}" else text
}

val savedQueriesProvider = SavedQueriesProvider()
