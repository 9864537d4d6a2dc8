/*
 * Applies one or more entity values to a categorized custom field of an issue, and describes that
 * change as an HTML string. Values come in through the constructor and addValue, and a HashSet
 * drops duplicates. execute looks up the field in the issue's project and checks that it can be
 * edited. For a multi-value field it adds or removes the collected values; for a single-value
 * field it sets or clears the value. A null command type counts as add in both execute and the
 * presentation text.
 */
package jetbrains.charisma.customfields.parser

import java.util.HashSet

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.XdEntity

import webr.framework.function.HtmlStringUtil

open class XdComplexCommandExecutor<T : XdEntity>(@get:JvmName("getCategorizedField") @set:JvmName("setCategorizedField") var field: CategorizedCustomField, commandType: PredefinedCommandType?, value: T, protected var filterCreator: BaseFieldValue<T>) : ICommandExecutor {
    /**
     * A HashSet does not keep insertion order, so the order of names in the description, and which
     * value firstOrNull picks, does not follow the order of addValue calls.
     */
    protected var values: MutableSet<T> = HashSet()

    var commandType: PredefinedCommandType? = commandType
        protected set

    init {
        values.add(value)
    }

    /**
     * Every type other than add makes this false, not only remove.
     */
    protected val isAdd: Boolean
        get() = (commandType == null) || PredefinedCommandType.add == commandType

    override fun getField(): IField = field

    fun addValue(value: T) {
        values.add(value)
    }

    override fun execute(issue: XdIssue) {
        val prototype = field.prototype
        val projectCustomField = prototype.getProjectCustomField(issue.project)
        if (projectCustomField != null) {
            val projectField = projectCustomField
            projectField.assertCanBeEdited()
            if (field.isMultivalue) {
                // The current values are copied into a mutable list so they can be merged.
                // removeAll drops every entry that equals a collected value.
                val values = prototype.getValues(issue).toMutableList()
                if (isAdd) {
                    values.addAll(this.values)
                } else {
                    values.removeAll(this.values)
                }
                prototype.setValues(issue, values)
            } else {
                // When several values were collected, only one of them is stored. Any non-add
                // command stores null and so clears the field.
                prototype.setValue(issue, if (isAdd) values.firstOrNull() else null)
            }
        } else {
            // Thrown when the issue's project has no project-level field for this prototype.
            throw LogicException(Localization.noFieldInProject(prototype.name, issue.project))
        }
    }

    override fun getPresentation(): String {
        // Remove on a multi-value field lists the removed names. Remove on a single-value field
        // gives the clear text, which has no values in it. Every other type, including null,
        // builds the text from action, field and names.
        if (PredefinedCommandType.remove == commandType) {
            return if (field.isMultivalue)
                Localization.removeFieldCommandDescription(field.presentation, getDebugDescription())
            else
                Localization.clearFieldCommandDescription(field.presentation)
        } else {
            return getPresentation(getActionPresentation().capitalize(), field.presentation, getDebugDescription())
        }
    }

    /**
     * Each value is turned into its name by filterCreator, and the names are joined with single
     * spaces.
     */
    override fun getDebugDescription() = values.joinToString(" ") { filterCreator.getName(it) }

    override fun isTailCommand() = false

    /**
     * Only name is HTML-escaped; action and field are inserted as they are.
     */
    fun getPresentation(action: String, field: String, name: String) =
            "$action $field <span class=\"bold\">${HtmlStringUtil.html(name)}</span>"

    /**
     * For a multi-value field with a null command type, the localized name of add is used. A
     * single-value field always gets the set-value text.
     */
    private fun getActionPresentation() = if (field.isMultivalue) commandType?.getName(localizer.getLocale())
            ?: PredefinedCommandType.add.getName(localizer.getLocale()) else Localization.setValuePresentation()
}
