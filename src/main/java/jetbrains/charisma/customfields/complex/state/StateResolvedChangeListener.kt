/*
 * When a state's resolved flag changes, queues a background job that recomputes the resolved dates
 * of issues holding that state. The job collects the distinct prototypes of every project field
 * bound to the state's bundle. For each prototype it pages through the matching issues 100 at a
 * time, updates each issue and flushes after every page.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.issue.updateResolvedDateAndUntag
import jetbrains.youtrack.persistent.listeners.GlobalXdListener
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class StateResolvedChangeListener : GlobalXdListener<XdState>() {
    override fun updatedSync(old: XdState, current: XdState) {
        // Only a change to isResolved schedules the job; other edits to the state do nothing here.
        if (old.hasChanges(XdState::isResolved)) {

            // The job runs as the custom-fields system user and is registered together with the
            // state's entity.
            userActionJobContainer.addOrReplaceTransactionSafeSilentTransactionalJobOnBehalfOf(XdCustomFieldsUser.get().entity, Runnable {
                val stateBundle = current.bundle
                val fieldsToProcess = XdBundleProjectCustomField.query(XdBundleProjectCustomField::bundle eq stateBundle)
                        .mapDistinct(XdBundleProjectCustomField::prototype)
                fieldsToProcess.toList().forEach {
                    var offset = 0
                    var limit = 100
                    var hasData = true
                    // Walks the issues in pages until a page comes back empty
                    while (hasData) {
                        hasData = false
                        val issues = singleStateFieldType.filterIssues(XdIssue.all(), it, current.entity).drop(offset).take(limit).toList()
                        issues.forEach {
                            // offset grows by one for each processed issue, so the next page skips
                            // past them; after two full pages it is 200.
                            offset++
                            hasData = true
                            it.updateResolvedDateAndUntag()
                        }
                        flush()
                    }
                }
            }, "Recalculate resolved date", current.entity)
        }
    }
}
