/*
 * Represents one parsed custom-field value (an entity) in the command parser and decides whether a
 * command can set or remove that value, and how. Both canCreateExecutor and create first resolve
 * the command's field to a prototype. A categorized field carries its own prototype. An alone
 * field is mapped by getCommonPrototype to the prototype attached to every selected project.
 * canCreateExecutorForPrototype then checks state machines, project usage, removability and write
 * access, in that order, while create either appends this value to a matching executor in the
 * command list or builds a new one.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.sortedFields
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.plugin.categorizedFieldService
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.parser.filter.EntityFieldValue
import jetbrains.charisma.persistent.getCachedValue
import jetbrains.charisma.persistent.getXdLoggedInUser
import jetbrains.exodus.query.IterableDecorator
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.api.workflow.getStateMachineProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.toSet

abstract class XdBaseCustomFieldValue<T : XdEntity> : EntityFieldValue<T>, ICommandExecutorFactory {

    val customFieldType: XdCustomFieldType<*>
    /**
     * Recomputed from fieldValue through getName on every read.
     */
    override val name: String get() = getName(fieldValue)
    override fun getAloneField(): IField? = customFieldType.aloneCustomField

    protected constructor(value: T, matchingStart: Int, customFieldType: XdCustomFieldType<*>) : super(value, null, null, matchingStart) {
        this.customFieldType = customFieldType
    }

    protected constructor(value: T, matchingStart: Int, customFieldType: XdCustomFieldType<*>, shouldSuggest: Boolean) : super(value, null, null, matchingStart, shouldSuggest) {
        this.customFieldType = customFieldType
    }


    override fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean {
        val commandField = getCommandField(field)
        // The command type is only passed on while suggesting; otherwise it is null, so the remove
        // check in canCreateExecutorForPrototype is skipped.
        val type = if (isSuggest) commandType else null

        if (commandField is XdAloneCustomField<*>) {
            val commonPrototype = getCommonPrototype(commandField, context)
            // If no prototype is shared by all selected projects, control falls through to return
            // false.
            if (commonPrototype != null) return canCreateExecutorForPrototype(context, commonPrototype, type)

        } else if (commandField is CategorizedCustomField) {
            return canCreateExecutorForPrototype(context, commandField.prototype, type)
        }

        return false
    }

    override fun createFieldValueSuggestion(context: LocalContext): Suggestion {
        return BaseCustomFieldValueSuggestion(this.name, this.description)
    }

    override fun specifySuggestion(context: LocalContext, suggestion: Suggestion) {
        val baseSuggestion = suggestion as BaseCustomFieldValueSuggestion

        // The prototype lookup is handed over as a lambda rather than computed here; it yields
        // null when aloneField is not an XdAloneCustomField.
        baseSuggestion.setPrototypeFind {
            (aloneField as? XdAloneCustomField<*>)?.let { getCommonPrototype(it, context.globalContext) }
        }
    }

    // Returns the prototype of the field that is attached to every selected project, if any
    protected fun getCommonPrototype(field: XdAloneCustomField<*>, ctx: IContext): XdCustomFieldPrototype? {

        val selectedProjects = ctx.selectedProjects.toSet()
        val selectedProjectsSize = selectedProjects.size
        // A null result becomes an empty set, and the method then returns null in either branch.
        val projectCustomFields = field.getReadPermittedProjectCustomFields(this, false, ctx)?.toSet() ?: emptySet()
        // With exactly one project, the first of that project's sorted fields that the user can
        // read wins; the sorted list is cached under the project's entity id.
        return if (selectedProjectsSize == 1) {
            val selectedProject = selectedProjects.first()
            getCachedValue("ProjectSortedFields(${selectedProject.entityId})") {
                selectedProject.sortedFields.toList()
            }?.firstOrNull {
                projectCustomFields.contains(it)
            }?.prototype
        } else {
            // Groups the readable project fields by prototype and collects the selected projects
            // each one is attached to. Example: selected {A, B}, prototype P on A and B, Q on A
            // only gives P→{A, B} and Q→{A}, so only P qualifies. With no selected projects, every
            // field is filtered out and the result is null.
            val fieldMap =
                    projectCustomFields
                            .filter { selectedProjects.contains(it.project) }
                            .fold(HashMap<XdCustomFieldPrototype, MutableSet<XdProject>>()) { map, cf ->
                                map.computeIfAbsent(cf.prototype) { HashSet() }.add(cf.project)
                                map
                            }

            // When several prototypes cover all selected projects, the one with the lowest ordinal
            // is chosen.
            fieldMap.entries
                    .sortedBy { it.key.ordinal }
                    .firstOrNull {
                        it.value.containsAll(selectedProjects)
                    }?.key
        }
    }

    protected fun canCreateExecutorForPrototype(
        ctx: IContext,
        fieldPrototype: XdCustomFieldPrototype,
        commandType: PredefinedCommandType?
    ): Boolean {

        // Rejects the command if any selected project has a state machine bound to this prototype.
        if (!ctx.allSelectedProjects { project ->
                    !getStateMachineProvider().hasStateMachine(project.entity, fieldPrototype.entity)
                }) {
            return false
        }

        // Every selected project must be among the projects that use this value.
        if ((ctx.selectedProjects - getProjectsUsingValue(fieldPrototype).asIterable()).isNotEmpty()) {
            return false
        }

        // Removal is allowed only when every selected issue currently holds this value.
        if (commandType == PredefinedCommandType.remove) {
            if (!canRemoveValue(ctx, fieldPrototype)) {
                return false
            }
        }

        // The keys are cast to XdProject so the map can be checked against the selected issues.
        val projectsToWriteOperations =
                customFieldsSecurity.getProjectsToWriteOperations(getXdLoggedInUser(), fieldPrototype)
                        .mapKeys { it.key as XdProject }

        return ctx.isSelectedIssuesAccessible(projectsToWriteOperations)
    }

    protected fun canRemoveValue(
        ctx: IContext,
        fieldPrototype: XdCustomFieldPrototype
    ): Boolean {
        // Null entries are dropped, and the remaining issue entities are wrapped as a query over
        // XdIssue.
        val selectedIssues = XdIssue.all().query(IterableDecorator(ctx.selectedIssues.filterNotNull().map { it.entity }))
        val issuesWithValue = selectedIssues.query(LinkEqual(fieldPrototype.id, fieldValue.entity))
        // True when no selected issue lacks the value; an empty selection also gives true.
        return selectedIssues.exclude(issuesWithValue).isEmpty
    }

    abstract fun getProjectsUsingValue(customFieldPrototype: XdCustomFieldPrototype): XdQuery<XdProject>

    /**
     * Returns null for a null field. An alone field goes through its common prototype and the
     * categorized-field service; any other field is used only if it is already a
     * CategorizedCustomField.
     */
    protected fun asCategorizedCustomField(field: IField?, ctx: IContext): CategorizedCustomField? {
        return field?.run {
            if (this is XdAloneCustomField<*>) {
                getCommonPrototype(this, ctx)?.let {
                    categorizedFieldService.findCategorizedField(it) as? CategorizedCustomField
                }
            } else {
                this as? CategorizedCustomField
            }
        }
    }

    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor? {
        val cf = asCategorizedCustomField(getCommandField(field), ctx)

        if (cf != null) {
            @Suppress("UNCHECKED_CAST")
            val ce = commandList.getCommandExecutor(cf) as XdComplexCommandExecutor<T>?
            if (ce != null && cf.isMultivalue &&
                compareCommandTypes(ce.commandType, commandType)
            ) {
                ce.addValue(fieldValue)
            } else {
                return createCommandExecutor(cf, commandType)
            }
        }

        return null
    }

    /**
     * Open so that subclasses can return their own executor.
     */
    protected open fun createCommandExecutor(field: CategorizedCustomField, commandType: PredefinedCommandType?): XdComplexCommandExecutor<T> {
        return XdComplexCommandExecutor(field, commandType, fieldValue, this)
    }
}
