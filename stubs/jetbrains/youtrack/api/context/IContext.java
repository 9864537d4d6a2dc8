// Stand-in for the host's command/query context (jetbrains.youtrack.api.context): the issues a command or query
// works on, the user and what is being done. A Java interface: callers use both getSelectedProjects() and
// selectedProjects. SelectionContext is a plain implementation.
package jetbrains.youtrack.api.context;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import jetbrains.youtrack.core.persistent.issue.XdIssue;
import jetbrains.youtrack.core.persistent.issue.XdProject;
import jetbrains.youtrack.core.persistent.user.XdUser;
import jetbrains.youtrack.core.security.Operation;
import jetbrains.youtrack.core.security.Permission;

public interface IContext {
  enum Activity {
    PARSING_QUERY,
    SUGGESTING_QUERY,
    PARSING_COMMAND,
    SUGGESTING_COMMAND,
    EXECUTING_COMMAND
  }

  Activity getCurrentActivity();

  List<XdIssue> getSelectedIssues();

  /** The distinct projects of the selected issues. */
  List<XdProject> getSelectedProjects();

  boolean allSelectedProjects(Predicate<XdProject> condition);

  /** Whether the user may do the operation given for its project on every selected issue. */
  boolean isSelectedIssuesAccessible(Map<XdProject, Operation> projectOperations);

  boolean isSelectedIssuesAccessible(Operation operation);

  boolean hasPermissionForSelectedIssuesProjects(Permission permission, XdUser user);

  boolean isReporterOfAllSelectedIssues();

  boolean canReadUsers();

  boolean isVisibleGroup(Object group);

  /** Whether the selected issues may be made visible to the group. */
  boolean canBeSetAsVisibleFor(Object group);
}
