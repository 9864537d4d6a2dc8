// Stand-in for the host's command engine API (jetbrains.youtrack.api.commands): fixes offered for a command
// that failed (for example "add the value to the bundle").
package jetbrains.youtrack.api.commands

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField

interface CommandQuickFix {
    fun getId(): String
    fun getFixType(): String
    fun getMessage(): String
    fun getButtonMessage(): String
    fun getContext(): Map<String, Any>
    fun getParams(): Map<String, String>
    fun apply()
}

interface CommandQuickFixProvider {
    fun provideFixes(field: IField?, value: String?, context: IContext): Collection<CommandQuickFix>?
}
