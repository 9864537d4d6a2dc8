// Stand-in for the host's command engine API (jetbrains.youtrack.api.commands): a value of the query language
// that can also be a command; the engine asks canCreateExecutor, then create.
package jetbrains.youtrack.api.commands;

import jetbrains.youtrack.api.context.IContext;
import jetbrains.youtrack.api.parser.IField;

public interface ICommandExecutorFactory {
  boolean canCreateExecutor(IContext context, PredefinedCommandType commandType, IField field, boolean isSuggest);

  /** An executor for the value, or null when it joined an executor already in [commandList]. */
  ICommandExecutor create(ICommandList commandList, PredefinedCommandType commandType, IField field, IContext ctx);
}
