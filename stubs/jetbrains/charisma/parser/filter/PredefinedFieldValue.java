// Stand-in for the host's query-language values (jetbrains.charisma.parser.filter): a value usable with the
// predefined fields; acceptsPredefinedField tells which of them.
package jetbrains.charisma.parser.filter;

import jetbrains.youtrack.api.context.IContext;
import jetbrains.youtrack.api.parser.IField;
import jetbrains.youtrack.core.persistent.issue.XdIssue;
import jetbrains.youtrack.core.persistent.issue.XdProject;
import jetbrains.youtrack.core.persistent.user.XdUser;
import kotlinx.dnq.query.XdQuery;

public interface PredefinedFieldValue {
  boolean acceptsPredefinedField(IContext context, IContext.Activity activity, Iterable<XdProject> projects, IField field);

  XdQuery<XdIssue> filter(IField filterGroup, IContext context, XdUser me);

  Boolean matchesIssue(XdIssue it, IField filterGroup, IContext context, XdUser me);

  default String getHeavyRequestMessage(IField filterGroup) {
    return null;
  }
}
