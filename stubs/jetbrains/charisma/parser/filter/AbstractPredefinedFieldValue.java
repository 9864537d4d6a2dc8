// Stand-in for the host's query-language values (jetbrains.charisma.parser.filter): a value of the predefined
// fields ("reported by: john"): the value builds the query for the field it is used with.
package jetbrains.charisma.parser.filter;

import jetbrains.youtrack.api.context.IContext;
import jetbrains.youtrack.api.parser.IField;
import jetbrains.youtrack.core.persistent.issue.XdIssue;
import jetbrains.youtrack.core.persistent.user.XdUser;
import kotlinx.dnq.query.XdQuery;

public interface AbstractPredefinedFieldValue {
  /** The issues whose [filterGroup] has this value, null when the value does not apply to that field. */
  XdQuery<XdIssue> filter(IField filterGroup, IContext context, XdUser me);

  Boolean matchesIssue(XdIssue it, IField filterGroup, IContext context, XdUser me);

  String getDisplayName(IField filterGroup);

  /** A message when the query would be too heavy, null when it is not. */
  default String getHeavyRequestMessage(IField filterGroup) {
    return null;
  }
}
