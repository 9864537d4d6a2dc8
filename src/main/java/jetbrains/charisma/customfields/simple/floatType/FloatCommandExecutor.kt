/*
 * Sets one fixed Float on each issue it executes on, writing straight through the field's
 * prototype, and presents the change as the field name with the value in a bold span.
 */
package jetbrains.charisma.customfields.simple.floatType

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue

class FloatCommandExecutor(
        val categorizedField: CategorizedCustomField,
        val value: Float
) : ICommandExecutor {
    /**
     * Uses Float.toString, so 1f reads "1.0" here but "1" in the presentation, which goes through
     * the "#.#####" formatter.
     */
    override fun getDebugDescription(): String {
        return value.toString()
    }

    override fun getPresentation(): String {
        return Localization.setValueCommandDescription(categorizedField.presentation, "<span class=\"bold\">" + FloatFieldType.formatter.format(value) + "</span>")
    }

    override fun execute(issue: XdIssue) {
        categorizedField.prototype.setValue(issue, value)
    }

    override fun getField(): IField {
        return this.categorizedField
    }

    override fun isTailCommand(): Boolean = false
}
