/*
 * Fixes the generic database single-value issue field to the UserGroup value type and marks it as
 * a group field through the GroupIssueCustomField interface.
 */
package jetbrains.charisma.customfields.complex.group

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.api.rest.RestPublic

/**
 * Both constructor arguments default to null, so the class can be built with no arguments; they
 * pass unchanged to the base class.
 */
@RestPublic 
public open class SingleGroupIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) 
    : DatabaseSingleValueIssueCustomField<UserGroup>(issue, pcf), GroupIssueCustomField
