package jetbrains.charisma.persistence.customfields

import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Checks that the fields that may not be empty have values when a draft is reported.
 */
interface RequiredFieldsChecker {
    fun checkRequiredFieldsOnDraftReported(issue: XdIssue)
}
