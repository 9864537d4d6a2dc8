/*
 * Base class for command executors that change the visibility field of an issue. Subclasses supply
 * doExecute. This class guards doExecute with an update permission check in execute. It also
 * builds the HTML presentation, whose leading verb comes from isRemove and isAdd. Those checks
 * read the command type and also scan the other commands in commndList, so the wording depends on
 * what else is in the same command.
 */
package jetbrains.charisma.customfields.complex.common.parser

import javax.ws.rs.ForbiddenException

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.keyword.predefinedFieldVisibleTo
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.isAccessible

import webr.framework.function.HtmlStringUtil

abstract class VisibilityCommandExecutor(protected var commandType: PredefinedCommandType?, protected var commndList: ICommandList) : ICommandExecutor {

    protected val isAdd: Boolean
        get() {
            if (PredefinedCommandType.add == commandType) {
                return true
            }

            // Without an explicit command type, it counts as "add" when other executors target the same field
            val otherExecutors = commndList.commands.map { it.commandExecutor }.filter { it != null && it != this && it!!.field == getField() }
            // An explicit type other than add, such as remove, makes this false even when other
            // executors target the same field, because the type must be null here.
            return !otherExecutors.isEmpty() && commandType == null
        }

    protected val isRemove: Boolean
        get() = PredefinedCommandType.remove == commandType

    override fun getField(): IField = predefinedFieldVisibleTo


    /**
     * Always false, so a visibility command never takes the rest of the command text as its
     * argument.
     */
    override fun isTailCommand(): Boolean {
        return false
    }

    /**
     * doExecute is reached from here only after the issue passes the UPDATE access check.
     * Otherwise a ForbiddenException with a localized message is thrown and nothing is changed.
     */
    override fun execute(issue: XdIssue) {
        if (issue.isAccessible(Operation.UPDATE)) {
            doExecute(issue)
        } else {
            throw ForbiddenException(Localization.noPermissionToUpdateVisibility())
        }
    }

    protected abstract fun doExecute(issue: XdIssue)

    /**
     * The verb is chosen by checking remove first, then add, with set as the fallback. The field's
     * presentation and the bold description are then appended.
     */
    override fun getPresentation(): String {
        val result = StringBuilder(
                if (isRemove)
                    Localization.removeValuePresentation()
                else if (isAdd)
                    Localization.addValuePresentation()
                else
                    Localization.setValuePresentation()
        )

        result.append(" ")
        result.append(getField().presentation)
        result.append(" <span class=\"bold\">")
        // debugDescription is HTML-escaped because the result is emitted as markup inside the
        // span.
        result.append(HtmlStringUtil.html(debugDescription))
        result.append("</span>")

        return result.toString()
    }
}
