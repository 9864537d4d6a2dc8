/*
 * A float value for the parser that also makes command executors: a null value becomes 0f, a null
 * or empty presentation becomes "0", and create binds the stored number to the given field in a
 * FloatCommandExecutor.
 */
package jetbrains.charisma.customfields.simple.floatType

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValue
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField

open class FloatFieldValue(
        value: Float?,
        presentation: String?,
        description: String) : SimpleIssueFieldValue<Float>(

        value ?: 0f,
        if (presentation.isNullOrEmpty()) "0" else presentation,
        description,
        0), ICommandExecutorFactory {

    /**
     * No field means no executor; a field that is not a CategorizedCustomField fails the cast with
     * a ClassCastException.
     */
    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor? {
        if (field == null) return null
        val categorizedField = field as CategorizedCustomField
        return FloatCommandExecutor(categorizedField, (fieldValue as Number).toFloat())
    }
}
