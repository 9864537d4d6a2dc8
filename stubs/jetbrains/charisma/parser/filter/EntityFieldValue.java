// Stand-in for the host's query-language values (jetbrains.charisma.parser.filter): a value that can be a
// command too; by default it creates no executor. getCommandField gives the field a command names, or the
// value's own field when the command names none ("Fixed" alone means "State Fixed").
package jetbrains.charisma.parser.filter;

import java.util.Objects;
import jetbrains.youtrack.api.commands.ICommandExecutor;
import jetbrains.youtrack.api.commands.ICommandList;
import jetbrains.youtrack.api.commands.PredefinedCommandType;
import jetbrains.youtrack.api.context.IContext;
import jetbrains.youtrack.api.parser.IField;

public abstract class EntityFieldValue<T> extends BaseFieldValue<T> {
  protected EntityFieldValue(T value, String name, String description, int matchingStart, boolean shouldSuggest) {
    super(value, name, description, matchingStart, shouldSuggest);
  }

  protected EntityFieldValue(T value, String name, String description, int matchingStart) {
    super(value, name, description, matchingStart);
  }

  /** The field the value belongs to when it is typed without a field name, null for none. */
  public IField getAloneField() {
    return null;
  }

  public boolean canCreateExecutor(IContext context, PredefinedCommandType commandType, IField field, boolean isSuggest) {
    return false;
  }

  public ICommandExecutor create(ICommandList commandList, PredefinedCommandType commandType, IField field, IContext ctx) {
    return null;
  }

  protected IField getCommandField(IField field) {
    return field != null ? field : getAloneField();
  }

  protected boolean compareCommandTypes(PredefinedCommandType first, PredefinedCommandType second) {
    return Objects.equals(first, second);
  }
}
