/*
 * Applies a visibility command to an issue by editing its permitted groups and users, where a null
 * group stands for all users.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.charisma.customfields.complex.common.parser.VisibilityCommandExecutor
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.core.persistent.UserGroupImpl
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUserGroup

class VisibilityGroupCommandExecutor(private val visibilityGroup: XdUserGroup?, commandType: PredefinedCommandType?, commandList: ICommandList) : VisibilityCommandExecutor(commandType, commandList) {

    /**
     * A null group is described by the localized all-users group name.
     */
    override fun getDebugDescription(): String? {
        return visibilityGroup?.name ?: UserGroupImpl.getAllUsersGroupNameInLocale()
    }

    override fun doExecute(issue: XdIssue) {
        if (visibilityGroup != null) {
            if (isAdd) {
                issue.permittedGroup.add(visibilityGroup)
            } else if (isRemove) {
                issue.permittedGroup.remove(visibilityGroup)
            } else {
                issue.permittedGroup.clear()
                issue.permittedGroup.add(visibilityGroup)
                issue.permittedUser.clear()
            }
        } else {
            // With no group, only an add clears every restriction; a remove or a set leaves the
            // issue unchanged.
            if (isAdd) {
                issue.permittedGroup.clear()
                issue.permittedUser.clear()
            }
        }
    }
}
