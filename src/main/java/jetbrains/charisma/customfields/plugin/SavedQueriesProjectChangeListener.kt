/*
 * Keeps a saved "unassigned in project" query and its watch rule in step with the project's
 * lifecycle. The query is created when a project is added or its leader changes. It is renamed and
 * re-queried when the short name or name changes, and deleted when the project is removed. Every
 * lookup uses three values as its key: the leader's search request, the project short name, and
 * the empty-value text of the project's Assignee field, which is null when the project has no such
 * field. After the query is created, the project is also pinned for its leader.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.predefined.getIssueAssignee
import jetbrains.charisma.service.userProfileService
import jetbrains.charisma.watchfolder.savedQueriesProvider
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.watchFolder.RuleType
import jetbrains.youtrack.persistent.XdWatchRule
import jetbrains.youtrack.persistent.leader
import jetbrains.youtrack.persistent.listeners.GlobalXdListener
import jetbrains.youtrack.persistent.setPinned
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class SavedQueriesProjectChangeListener : GlobalXdListener<XdProject>() {

    override fun removedSyncBeforeConstraints(removed: XdProject) {
        val assigneePrototype = getIssueAssignee().prototypeNullable
        val projectField = removed.fields.asSequence().firstOrNull { it.prototype == assigneePrototype }
        // Without an Assignee field on the project, null is passed as the empty-value text.
        val undefinedAssignee = if (projectField == null) null else projectField.nullValueText;
        // If no matching query exists, the safe call skips deletion.
        savedQueriesProvider.getProjectLeadExplicitQuery(userProfileService.getSearchRequest(removed.leader), removed.shortName, undefinedAssignee)?.delete()
    }

    override fun addedSync(added: XdProject) {
        createSavedQueries(added)
        added.setPinned(true, added.leader)
    }

    override fun updatedSync(old: XdProject, current: XdProject) {
        // A new leader gets a query and pin of their own; the previous leader's query is not
        // deleted here.
        if (old.hasChanges(XdProject::leader)) {
            createSavedQueries(current)
            current.setPinned(true, current.leader)
        }
        if (old.hasChanges(XdProject::shortName) || old.hasChanges(XdProject::name)) {
            val projectField = getIssueAssignee().getProjectField(old)
            val undefinedAssignee = projectField?.nullValueText
            // The query is looked up with the leader and short name read from old, so the key
            // matches the one it was created with.
            val unassignedGlobal = savedQueriesProvider.getProjectLeadExplicitQuery(userProfileService.getSearchRequest(old.leader), old.shortName, undefinedAssignee)

            // The query is updated only when both it and an Assignee field exist; otherwise it is
            // left as it was.
            if (unassignedGlobal != null && undefinedAssignee != null) {
                unassignedGlobal.name = localizer.localizedMsgInServerLocale("youtrack.savedsearch.unassigned_in_project_name", current.shortName)
                unassignedGlobal.query = savedQueriesProvider.getUnassignedInProjectQuery(current.shortName, undefinedAssignee)
            }
        }
    }

    private fun createSavedQueries(project: XdProject) {
        val leader = project.leader
        // Service, system and guest leaders get no saved query and no watch rule.
        if (!leader.isService && !leader.isSystem && !leader.isGuest) {
            val searchRequest = userProfileService.getSearchRequest(leader)
            val shortName = project.shortName

            val projectField = getIssueAssignee().getProjectField(project)
            val undefinedAssignee = projectField?.nullValueText

            val unassignedGlobal = savedQueriesProvider.getOrCreateProjectLeadExplicitQuery(searchRequest, shortName, undefinedAssignee)

            // The provider may return null, and then no watch rule is made.
            if (unassignedGlobal != null) {
                // findOrNew keeps repeated calls, such as a leader set again, from adding a second
                // rule; setting the flag again leaves it true.
                val newIssueRule = XdWatchRule.findOrNew(leader, unassignedGlobal)
                newIssueRule[RuleType.NOTIFY_ON_NEW_ISSUE] = true
            }

        }
    }

}
