// Stand-in for the host's command engine (jetbrains.youtrack.api.commands): a plain list of command parts.
package jetbrains.youtrack.api.commands

import jetbrains.youtrack.api.parser.IField

class SimpleCommandList : ICommandList {
    private val commands = ArrayList<ICommandList.ICommand>()

    override fun getCommands(): List<ICommandList.ICommand> = commands

    override fun getCommandExecutor(field: IField?): ICommandExecutor? = commands.firstOrNull { it.commandExecutor?.field == field }?.commandExecutor

    fun add(executor: ICommandExecutor?) {
        if (executor != null && commands.none { it.commandExecutor === executor }) {
            commands += object : ICommandList.ICommand { override fun getCommandExecutor() = executor }
        }
    }

    fun execute(issue: jetbrains.youtrack.core.persistent.issue.XdIssue) = commands.forEach { it.commandExecutor?.execute(issue) }
}
