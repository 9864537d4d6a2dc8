// Stand-in for the host's query-language values (jetbrains.charisma.parser.filter): the "no value" of a field
// (for example "Unassigned"), found by its keyword; it has no field value and filters nothing by itself.
package jetbrains.charisma.parser.filter;

import jetbrains.youtrack.api.context.IContext;
import jetbrains.youtrack.api.parser.IField;
import jetbrains.youtrack.core.persistent.issue.XdIssue;
import jetbrains.youtrack.core.persistent.user.XdUser;
import kotlinx.dnq.query.XdQuery;

public abstract class BaseEmptyFieldValue<T> extends BaseFieldValue<T> {
  protected BaseEmptyFieldValue(String keyword, String description) {
    super(null, keyword, description, 0);
  }

  public String getDisplayName(IField filterGroup) {
    return getName();
  }

  public XdQuery<XdIssue> filter(IField filterGroup, IContext context, XdUser me) {
    return null;
  }

  public Boolean matchesIssue(XdIssue it, IField filterGroup, IContext context, XdUser me) {
    return null;
  }

  public String getHeavyRequestMessage(IField filterGroup) {
    return null;
  }
}
