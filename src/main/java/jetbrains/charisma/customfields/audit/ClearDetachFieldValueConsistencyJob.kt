/*
 * Clears one custom field's value on the project's issues that the field type's issue filter no
 * longer matches. This is measured against the type recorded before the change. run() first
 * confirms that the project and prototype still exist. It then collects the unmatched issues and
 * nulls the value on each one in batches. shouldRun() is checked again before every issue, so the
 * job stops once no user is logged in, data is deleted, or the field is attached again with its
 * earlier type. When that earlier type was the single-state type, each cleared issue also gets its
 * resolved date and tags updated.
 */
package jetbrains.charisma.customfields.audit

import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.getProjectCustomField
import jetbrains.charisma.persistent.loggedInUserOrNull
import jetbrains.charisma.service.IssueStateService
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.persistent.XdProject
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import mu.KLogging

class ClearDetachFieldValueConsistencyJob(
        project: XdProject,
        prototype: XdCustomFieldPrototype
) : ProjectCustomFieldConsistencyJob(project, prototype) {

    companion object : KLogging()

    /**
     * Built once at construction, so getName() returns the same text for the job's whole life.
     */
    private val name = "Values clearance for $projectCustomFieldInfo"

    override fun getName() = name

    override fun run() {
        if (!dataExists()) return

        // Issues of the project that are no longer matched by the field type's issue filter
        val issuesToProcess = XdIssue.filter { it.project eq project }.let {
            // Subtracts the filter's matches from all of the project's issues. What remains are
            // issues that hold a value the current type would not accept. toList() fixes this set
            // before any value is cleared.
            it.exclude(prototype.type.filterIssues(it, prototype, null))
        }.toList()

        // Computed once before the loop. This flag controls whether resolved-date upkeep runs for
        // every issue.
        val wasState = singleStateFieldType == projectCustomFieldTypeBefore
        issuesToProcess.processInBatches("Processed %d issues") {
            // Rechecked per issue, so a user logging out or the field being re-attached mid-run
            // stops further changes.
            if (shouldRun()) {
                prototype.setValue(it, null)
                if (wasState) {
                    // Clearing a state value can change whether the issue counts as resolved, so
                    // the resolved date and tags are recomputed.
                    IssueStateService.updateResolvedDateAndUntag(it.entity)
                }
            }
        }
    }

    /**
     * Checks run in order: author present, then data present, then re-attachment. A field that is
     * missing, removed, or re-attached with a different type still lets clearing go on.
     */
    override fun shouldRun(): Boolean {
        if (loggedInUserOrNull == null) {
            logger.info { "Terminate clearance of values for $projectCustomFieldInfo, since there is no user logged in to be author for changes" }
            return false
        }

        if (!dataExists()) return false

        val field = project.getProjectCustomField(prototype)
        if (field != null && !field.isRemoved) {
            if (prototype.type == projectCustomFieldTypeBefore) {
                logger.info { "Terminate clearance of values for $projectCustomFieldInfo, since field was attached back to the project with the same type" }
                return false
            }
        }
        return true
    }

    private fun dataExists(): Boolean {
        if (project.isRemoved) {
            logger.info { "Terminate clearance of values for $projectCustomFieldInfo, since project was deleted" }
            return false
        }

        if (prototype.isRemoved) {
            logger.info { "Terminate clearance of values for $projectCustomFieldInfo, since prototype was deleted" }
            return false
        }
        return true
    }

}
