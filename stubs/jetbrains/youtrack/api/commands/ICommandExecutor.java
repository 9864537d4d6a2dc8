// Stand-in for the host's command engine API (jetbrains.youtrack.api.commands): one parsed command part
// ("State Fixed", "add Fix versions 1.0") ready to be applied to each selected issue.
// A Java interface: implementations override the getters with nullable and not-null results.
package jetbrains.youtrack.api.commands;

import jetbrains.youtrack.api.parser.IField;
import jetbrains.youtrack.core.persistent.issue.XdIssue;

public interface ICommandExecutor {
  void execute(XdIssue issue);

  /** The field the command sets, null for none. */
  IField getField();

  /** The HTML text shown for the command in the command dialog. */
  String getPresentation();

  String getDebugDescription();

  /** True for a command that consumes the rest of the command text. */
  boolean isTailCommand();
}
