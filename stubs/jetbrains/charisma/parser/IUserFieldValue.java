// Stand-in for the host's query-language values (jetbrains.charisma.parser): a user as a value of the
// predefined user fields and of user custom fields.
package jetbrains.charisma.parser;

import jetbrains.charisma.parser.filter.AbstractPredefinedFieldValue;
import jetbrains.youtrack.api.context.IContext;
import jetbrains.youtrack.api.parser.IField;
import jetbrains.youtrack.api.parser.IFieldValue;
import jetbrains.youtrack.core.persistent.issue.XdProject;
import jetbrains.youtrack.core.persistent.user.XdUser;

public interface IUserFieldValue extends IFieldValue<XdUser>, AbstractPredefinedFieldValue {
  boolean acceptsPredefinedField(IContext context, IContext.Activity activity, Iterable<XdProject> projects, IField field);
}
