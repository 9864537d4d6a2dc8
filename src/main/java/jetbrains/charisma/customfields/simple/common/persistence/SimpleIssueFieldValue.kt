/*
 * Wraps a parsed command value for a simple custom field and turns it into a command that sets
 * that field on issues. canCreateExecutor allows this only for a CategorizedCustomField that is
 * attached to every selected project and for which the logged-in user's writable projects cover
 * the selected issues. create then builds an executor that holds the field and the value, and each
 * execute call checks the issue's project field before writing the value through the prototype.
 */
package jetbrains.charisma.customfields.simple.common.persistence

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.parser.filter.EntityFieldValue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.mapDistinct

abstract class SimpleIssueFieldValue<V>(value: V, name: String, description: String, matchingStart: Int) :
        EntityFieldValue<V>(value, name, description, matchingStart) {

    final override fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean {
        if (field is CategorizedCustomField) {
            val fieldPrototype = field.prototype

            val valueUsedInProjects = fieldPrototype.instances.mapDistinct(XdProjectCustomField::project)
            val selectedProjects = context.getSelectedProjects()
            // Example: with projects A and B selected and the field attached only to A, the
            // difference is {B}, so no executor is offered.
            if ((selectedProjects - valueUsedInProjects.asIterable()).isNotEmpty()) return false

            val projectsToWrite = customFieldsSecurity.getProjectsToWriteOperations(xdLoggedInUser, fieldPrototype)
            return context.isSelectedIssuesAccessible(projectsToWrite.mapKeys { (project, _) -> project })
        }

        return false
    }

    /**
     * Create custom command: ( execute() defines its behavior)
     */
    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor? {
        // The cast below expects the same field type that canCreateExecutor requires, so any other
        // non-null field throws ClassCastException.
        if (field == null) return null

        val cf = field as CategorizedCustomField
        // The value is captured once, so every issue the executor runs on gets the same value.
        val value = fieldValue

        return object : ICommandExecutor {
            override fun getField(): IField? = null

            override fun getPresentation(): String =
                Localization.setValueCommandDescription(cf.presentation, "<span class=\"bold\">$name</span>")

            override fun isTailCommand(): Boolean {
                return false
            }

            override fun getDebugDescription(): String = name ?: ""

            override fun execute(issue: XdIssue): Unit {
                val prototype = cf.prototype
                // The !! throws if the issue's project has no instance of this field, and
                // assertCanBeEdited runs before setValue is called.
                prototype.getProjectCustomField(issue.project)!!.assertCanBeEdited()
                prototype.setValue(issue, value)
            }
        }
    }
}
