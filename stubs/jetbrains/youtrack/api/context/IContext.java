// Stand-in for the host's parser context (jetbrains.youtrack.api.context): what a query or command is run
// against (the selected issues and projects, the activity) and the checks on it. The host's parser implements it.
// A Java interface: the module reads these members both as properties and as getter calls.
package jetbrains.youtrack.api.context;

import java.util.List;
import java.util.Map;
import jetbrains.youtrack.core.persistent.issue.XdIssue;
import jetbrains.youtrack.core.persistent.issue.XdProject;
import jetbrains.youtrack.core.persistent.user.XdUser;
import jetbrains.youtrack.core.persistent.user.XdUserGroup;
import jetbrains.youtrack.core.security.Operation;
import jetbrains.youtrack.core.security.Permission;
import kotlin.jvm.functions.Function1;
import kotlinx.dnq.XdEntity;

public interface IContext {
  enum Activity { SEARCHING, SUGGESTING_QUERY, SUGGESTING_COMMAND, APPLYING_COMMAND }

  Activity getCurrentActivity();

  /** The projects of the selected issues (commands) or of the search context. */
  List<XdProject> getSelectedProjects();

  /** The projects the query is restricted to, null for all projects. */
  List<XdProject> getContextProjects();

  List<XdIssue> getSelectedIssues();

  boolean isReporterOfAllSelectedIssues();

  /** True when every selected issue is in a project of [projectsToOperations] (projects where the field may be written). */
  boolean isSelectedIssuesAccessible(Map<XdProject, Operation> projectsToOperations);

  boolean allSelectedProjects(Function1<? super XdProject, Boolean> predicate);

  boolean hasPermissionForSelectedIssuesProjects(Permission permission, XdUser user);

  boolean isVisibleGroup(XdUserGroup group);

  boolean canBeSetAsVisibleFor(XdEntity userOrGroup);

  boolean canReadUsers();
}
