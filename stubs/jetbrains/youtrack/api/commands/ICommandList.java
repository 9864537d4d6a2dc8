// Stand-in for the host's command engine API (jetbrains.youtrack.api.commands): the command parts parsed so far.
package jetbrains.youtrack.api.commands;

import java.util.List;
import jetbrains.youtrack.api.parser.IField;

public interface ICommandList {
  List<? extends ICommand> getCommands();

  /** The executor already created for [field], or null. */
  ICommandExecutor getCommandExecutor(IField field);

  /** One parsed command part. */
  interface ICommand {
    ICommandExecutor getCommandExecutor();
  }
}
