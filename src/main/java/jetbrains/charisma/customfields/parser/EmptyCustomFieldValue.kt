/*
 * Represents the empty (unset) value of one project custom field in the command parser, matched by
 * the field's null-value text, and turns it into a command that clears that field.
 * specifySuggestion describes the value for suggestions, naming the project when the context is
 * not a single project. canCreateExecutor decides whether the value may act as a command, and
 * create returns an executor that sets the field's prototype value to null on each issue it runs
 * on. The companion checks state machines and write access, and looks the value up in the keyword
 * trees.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.parser.filter.EntityFieldValue
import jetbrains.charisma.parser.filter.findKeyWord
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.api.workflow.stateMachineProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue

class EmptyCustomFieldValue(private val projectCustomField: XdProjectCustomField, matchingStart: Int) :
        EntityFieldValue<XdProjectCustomField>(projectCustomField,
                projectCustomField.nullValueText, null, matchingStart), ICommandExecutorFactory {

    override fun getMultiValueDescription(): String? {
        return Localization.multiUndefinedValueDescription()
    }

    override fun specifySuggestion(context: LocalContext, suggestion: Suggestion) {
        val globalContext = context.globalContext
        val projects = globalContext.contextProjects
        // A null project list counts as multi-project, so the description then also names the
        // field's project, since the same empty text may belong to several projects.
        val multiProjectContext = projects == null || projects.size > 1

        suggestion.description = if (multiProjectContext)
            Localization.undefinedInProject(projectCustomField.prototype.presentation,
                    projectCustomField.project.shortName)
        else
            Localization.undefined(projectCustomField.prototype.presentation)
    }

    override fun getAloneField(): IField? {
        return projectCustomField.prototype.type.aloneCustomField
    }

    /**
     * Empty values are never offered for add or remove commands; every other command type, null
     * included, defers to the base check.
     */
    override fun shouldSuggest(command: PredefinedCommandType?): Boolean {
        return command != PredefinedCommandType.remove && command != PredefinedCommandType.add &&
                super.shouldSuggest(command)
    }

    override fun canCreateExecutor(context: IContext,
                                   commandType: PredefinedCommandType?,
                                   field: IField?,
                                   isSuggest: Boolean): Boolean {
        val commandField = getCommandField(field)
        val fieldValue = this.fieldValue

        val selectedProjects = context.selectedProjects
        val selectedProject = selectedProjects.firstOrNull()
        val prototype: XdCustomFieldPrototype

        // Passes only when the first selected project is the field's own project and nothing
        // follows it, so a selection of two or more projects always yields false.
        return if (fieldValue.project == selectedProject && selectedProjects.drop(1).isEmpty()) {
            prototype = fieldValue.prototype
            (commandField == null ||
                    !commandField.isPrototyped ||
                    commandField.getCustomFieldPrototype() == prototype.entity) &&
                    canSetEmptyValue(context, prototype, commandField)
        } else {
            false
        }
    }

    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?,
                        field: IField?, ctx: IContext): ICommandExecutor? {
        return object : ICommandExecutor {
            override fun execute(issue: XdIssue) {
                // Writing null is what clears the field for this issue.
                fieldValue.prototype.setValue(issue, null)
            }

            override fun isTailCommand(): Boolean {
                return false
            }

            override fun getField(): IField? {
                return null
            }

            override fun getPresentation():String {
                return Localization.clearFieldCommandDescription(fieldValue.prototype.presentation)
            }

            override fun getDebugDescription(): String {
                // A null name falls back to an empty string, because this method returns a
                // non-null String.
                return this@EmptyCustomFieldValue.name ?: ""
            }
        }
    }

    companion object {

        /**
         * Returns true only when no selected project has a state machine for the prototype and the
         * field is a BaseCustomField whose selected issues lie in projects the logged-in user may
         * write to.
         */
        internal fun canSetEmptyValue(ctx: IContext, prototype: XdCustomFieldPrototype, field: IField?): Boolean {

            // a field driven by a state machine in any selected project cannot be cleared
            if (!ctx.allSelectedProjects {
                        project ->
                        !stateMachineProvider.hasStateMachine(project.entity, prototype.entity)
                    }) {
                return false
            }

            if (field is BaseCustomField) {
                // Projects in which the logged-in user holds write rights for this prototype.
                val visibleProjects = customFieldsSecurity.getProjectsToWriteOperations(xdLoggedInUser, prototype)
                val visibleProjectsMap = visibleProjects.mapKeys { it.key }

                return ctx.isSelectedIssuesAccessible(visibleProjectsMap)
            }

            // Any other field, null included, cannot be cleared through this path.
            return false
        }

        /**
         * Searches the keyword trees under emptyCustomFieldTreeKey using the field's null-value
         * text; a null field passes null text.
         */
        fun findKeyWord(keyWordBundle: IPrefixTrees, field: XdProjectCustomField?): IFieldValue<*>? {
            return findKeyWord(keyWordBundle, EmptyCustomFieldValue::class.java, field?.nullValueText,
                    emptyCustomFieldTreeKey, field)
        }
    }
}
