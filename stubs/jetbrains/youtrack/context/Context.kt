// Stand-in for the host's execution context (jetbrains.youtrack.context): the context a command or query runs in
// (the module passes it where a command/query context, IContext, is expected).
package jetbrains.youtrack.context

import jetbrains.youtrack.api.context.IContext

interface Context : IContext
