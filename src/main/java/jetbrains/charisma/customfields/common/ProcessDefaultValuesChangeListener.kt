/*
 * Fills a project custom field's default values into existing issues whenever that field is added
 * to a project or updated. After service-locator initialisation a listener is registered, and each
 * event queues a silent transactional job on behalf of the current user. The job first fills blank
 * drafts, then fills reported issues that have no value when the field may not be empty. Both
 * passes skip issues in which the field is not visible.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistence.security.excludeDraftsAndDeleted
import jetbrains.charisma.persistent.permissions
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.springframework.configuration.runtime.ServiceLocatorListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.util.hasChanges
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ProcessDefaultValuesChangeListener : ServiceLocatorListener {
    @Autowired
    lateinit var eventsMultiplexer: IEventsMultiplexer

    override fun getDependeeNames(): List<String> = emptyList()

    /**
     * Runs after the service locator has initialised, so the injected eventsMultiplexer is
     * available when the listener is registered.
     */
    override fun onAfterInit() {
        eventsMultiplexer.addListener(XdProjectCustomField, object : XdEntityListener<XdProjectCustomField> {
            override fun updatedAsync(old: XdProjectCustomField, current: XdProjectCustomField) {
                // On update, drafts are filled only if the old state has
                // shouldSetDefaultValuesForDrafts set. Reported issues are processed only if
                // canBeEmpty changed, and processReportedIssues then acts only when its new value
                // is false.
                processDefaultValues(
                        current,
                        old.shouldSetDefaultValuesForDrafts,
                        old.hasChanges(XdProjectCustomField::canBeEmpty)//If canBeEmpty changes to false, issues with no field value get the default values
                )
            }

            override fun addedAsync(added: XdProjectCustomField) {
                processDefaultValues(added)
            }

            private fun processDefaultValues(current: XdProjectCustomField, processDrafts: Boolean = true, processReported: Boolean = true) {
                // No job is queued when there is nothing to assign or no issue to receive it.
                if (current.defaultValues.isEmpty() || current.project.issues.isEmpty()) {
                    return
                }
                // The user is read here, before the job is queued, so the job runs on behalf of
                // whoever triggered the event.
                val currentUser = XdCustomFieldsUser.get().entity

                userActionJobContainer.getOrCreateSilentTransactionalJobOnBehalfOf(currentUser, {
                    // The job runs later, and by then the field may have been removed; this check
                    // stops values being written for a deleted field.
                    if (!current.isRemoved) {
                        if (processDrafts) {
                            processDrafts(current)
                        }
                        if (processReported) {
                            processReportedIssues(current)
                        }
                    }
                }, "Set default values for field ${current.prototype.name} in project ${current.project.shortName}", current.entity)
            }
        })
    }

    fun processDrafts(current: XdProjectCustomField) {
        XdIssue.getDrafts(current.project)
                .asSequence()
                .filterNot { it.isRemoved }
                .filter {
                    // Drafts with any summary or description text keep their current values.
                    it.summary.isNullOrEmpty() && it.description.isNullOrEmpty()
                }
                .filter {
                    current.isVisibleInIssue(it)
                }
                .forEach {
                    current.prototype.setValues(it, current.defaultValues)
                }
    }

    fun processReportedIssues(current: XdProjectCustomField) {
        // A field that may stay empty leaves reported issues untouched.
        if (current.canBeEmpty) {
            return
        }
        val prototype = current.prototype
        val defaultValues = current.defaultValues
        // Walks non-draft, non-deleted issues in batches and writes defaults only where the field
        // has no value and is visible, so existing values survive.
        permissions.excludeDraftsAndDeleted(current.project.issues)
                .processInBatches("%d issues processed") {
            issue ->
            if (prototype.getValues(issue).isEmpty()
                    && current.isVisibleInIssue(issue)) {
                prototype.setValues(issue, defaultValues)
            }
        }

    }


}
