// Stand-in for the host's query-language fields (jetbrains.charisma.keyword): the base of the fields the
// parser resolves field names to. The host calls these members to search (tree keys, ranges, ids of values),
// to sort and to list values. A Java class: subclasses override the getters in both getter and property form;
// the range bounds are raw IFieldValue so that subclasses may declare them IFieldValue<*> or IFieldValue<Any?>.
package jetbrains.charisma.keyword;

import java.util.Collections;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.youtrack.api.context.IContext;
import jetbrains.youtrack.api.parser.DateGrouping;
import jetbrains.youtrack.api.parser.IField;
import jetbrains.youtrack.api.parser.IFieldValue;
import jetbrains.youtrack.core.persistent.issue.XdIssue;
import jetbrains.youtrack.core.persistent.issue.XdProject;
import jetbrains.youtrack.core.persistent.user.XdUser;
import jetbrains.youtrack.parser.api.PrefixIterableKey;
import kotlinx.dnq.XdEntity;
import kotlinx.dnq.query.XdQuery;

@SuppressWarnings("rawtypes")
public abstract class BaseField implements IField, FieldFlags {
  public Iterable<PrefixIterableKey<?>> getTreeKeys(IContext ctx) {
    return Collections.emptyList();
  }

  public Iterable<PrefixIterableKey<?>> getCommandTreeKeys(IContext ctx) {
    return getTreeKeys(ctx);
  }

  public Entity getCustomFieldPrototype() {
    return null;
  }

  public String getUniqueId() {
    return getPresentation();
  }

  public boolean supportVisualFiltering() {
    return false;
  }

  public boolean isAggregateable() {
    return false;
  }

  public boolean isDefaultAscSorting() {
    return true;
  }

  /** The values of the field in [issue] (grouped by [group] for dates), null when the field has none to give. */
  public Iterable<IFieldValue<?>> getValues(XdIssue issue, XdUser me, DateGrouping group) {
    return null;
  }

  /** The values used in [issues], for suggestions; null when the field does not list them. */
  public Iterable<IFieldValue<?>> getUsedValues(XdQuery<XdIssue> issues, XdProject project, XdUser me, boolean useMeValue) {
    return null;
  }

  /** Issues whose value lies between the bounds ("Estimation: 1 .. 5"), null when the field has no ranges. */
  public XdQuery<XdIssue> getIssueRange(IFieldValue leftBound, IFieldValue rightBound, IContext context, XdUser me) {
    return null;
  }

  public Boolean matchesIssueRange(XdIssue issue, IFieldValue leftBound, IFieldValue rightBound, IContext context, XdUser me) {
    return null;
  }

  /** Sorts [issues] by the field ("sort by: Priority asc"). */
  public XdQuery<XdIssue> sort(XdQuery<XdIssue> issues, boolean asc) {
    return doSort(issues, asc);
  }

  protected XdQuery<XdIssue> doSort(XdQuery<XdIssue> issues, boolean asc) {
    return issues;
  }

  /** The ids of what [value] stands for in this field (the entity id of an entity value). */
  public Iterable<String> getIdsForFieldValue(IFieldValue<?> value, IContext context) {
    Object fieldValue = value.getFieldValue();
    return fieldValue instanceof XdEntity
        ? Collections.singletonList(((XdEntity) fieldValue).getEntityId().toString())
        : Collections.emptyList();
  }

  /** True when "Unresolved"-style settings of the user do not apply to a search by [value]. */
  public boolean isIgnoreUnresolvedSetting(IFieldValue<?> value) {
    return false;
  }

  @Override
  public String toString() {
    return getPresentation();
  }
}
