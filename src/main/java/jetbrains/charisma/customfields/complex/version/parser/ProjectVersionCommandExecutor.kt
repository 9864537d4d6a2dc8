/*
 * Applies a version command to an issue and describes that command to the user. execute reads the
 * current versions and then replaces, adds or removes them depending on the command type and the
 * number of values. For single-value fields it sets or clears the value instead. getPresentation
 * picks its verb from the same conditions.
 */
package jetbrains.charisma.customfields.complex.version.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.complex.version.multiVersionFieldType
import jetbrains.charisma.customfields.parser.XdBaseCustomFieldValue
import jetbrains.charisma.customfields.parser.XdComplexCommandExecutor
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.toSet

internal class ProjectVersionCommandExecutor(field: CategorizedCustomField,
                                             commandType: PredefinedCommandType?,
                                             value: XdProjectVersion,
                                             filterCreator: XdBaseCustomFieldValue<XdProjectVersion>) :
        XdComplexCommandExecutor<XdProjectVersion>(field, commandType, value, filterCreator) {

    /**
     * True only for a command with no type and at most one value, such as a bare version name; the
     * field's set of versions is then replaced rather than extended.
     */
    private val isSet: Boolean
        get() = commandType == null && values.size <= 1

    override fun execute(issue: XdIssue) {
        val prototype = field.prototype
        if (field.isMultivalue) {
            val currentValues = multiVersionFieldType.getValue(issue.entity, prototype.entity).asQuery(XdProjectVersion).toSet()
            // Example: with current {1.0, 2.0} and values {3.0}, set gives {3.0}, add gives {1.0,
            // 2.0, 3.0}, and otherwise {1.0, 2.0} minus {3.0} stays {1.0, 2.0}.
            val newValues = when {
                isSet -> values
                isAdd -> values + currentValues
                else -> currentValues - values
            }

            prototype.setValues(issue, newValues)
        } else {
            // A single-value field holds at most one version: add sets the first value, or null
            // when there is none, and any other command clears the field.
            prototype.setValue(issue, if (isAdd) values.firstOrNull() else null)
        }
    }

    override fun getPresentation(): String {
        val action: String
        // With no command type but several values, the action is shown as add; otherwise the
        // command type's own localized name is used.
        if (field.isMultivalue && !isSet) {
            action = if (commandType == null)
                PredefinedCommandType.add.getName(localizer.serverLocale)
            else
                commandType!!.getName(localizer.serverLocale)
        } else
            action = Localization.setValuePresentation()

        // The verb is capitalized before being joined with the field presentation and the value's
        // debug description.
        return getPresentation(action.capitalize(), field.presentation, debugDescription)
    }
}
