/*
 * Contract for a step that returns a transformed IssueCustomField, with isAcceptable telling
 * whether it applies.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.persistence.customfields.IssueCustomField

interface IssueCustomFieldPostProcessor {
    fun postProcess(issueCustomField: IssueCustomField): IssueCustomField
    fun isAcceptable(issueCustomField: IssueCustomField): Boolean
}
