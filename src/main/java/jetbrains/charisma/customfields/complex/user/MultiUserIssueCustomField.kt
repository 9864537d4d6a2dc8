/*
 * REST-exposed issue field holding several users, combining database-backed multi-value storage
 * typed to User with the UserIssueCustomField contract; both constructor arguments default to
 * null.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class MultiUserIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null)
    : DatabaseMultiValueIssueCustomField<User>(issue, pcf), UserIssueCustomField
