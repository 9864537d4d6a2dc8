/*
 * Lets a user write a project custom field only when it has no updatableBy group or the user is in
 * that group.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.core.persistent.user.XdUser

internal class YouTrackCustomFieldsSecurityGetProjectsToWriteOperationsClosure(val user: XdUser) : (XdProjectCustomField) -> Boolean {
    override fun invoke(it: XdProjectCustomField): Boolean = it.updatableBy.let { it == null || user.isInGroup(it) }
}
