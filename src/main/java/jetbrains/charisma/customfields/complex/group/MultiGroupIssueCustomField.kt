/*
 * Defines the REST-public issue custom field for a multi-valued UserGroup field. Both constructor
 * arguments default to null, so it can be created without arguments.
 */
package jetbrains.charisma.customfields.complex.group

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class MultiGroupIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null)
            : DatabaseMultiValueIssueCustomField<UserGroup>(issue, pcf), GroupIssueCustomField
