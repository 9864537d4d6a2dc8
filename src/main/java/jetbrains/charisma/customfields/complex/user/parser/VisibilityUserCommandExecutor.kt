/*
 * Applies a visibility command for one user to an issue: adds the user to, or removes the user
 * from, the issue's permitted users, and for any other command kind makes that user the only one
 * permitted.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.complex.common.parser.VisibilityCommandExecutor
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

class VisibilityUserCommandExecutor(private val visibilityUser: XdUser,
                                    commandType: PredefinedCommandType?,
                                    commandList: ICommandList) : VisibilityCommandExecutor(commandType, commandList) {

    override fun getDebugDescription(): String? {
        return visibilityUser.login
    }

    override fun doExecute(issue: XdIssue) {
        if (isAdd) {
            issue.permittedUser.add(visibilityUser)
        } else if (isRemove) {
            issue.permittedUser.remove(visibilityUser)
        } else {
            // Neither add nor remove: clearing both the user and group sets first means no group
            // keeps access, so only this user remains.
            issue.permittedUser.clear()
            issue.permittedGroup.clear()
            issue.permittedUser.add(visibilityUser)
        }
    }
}
