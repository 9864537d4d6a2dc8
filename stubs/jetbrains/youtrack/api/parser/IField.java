// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): a field of the query and command
// language (a custom field, a predefined field such as "reported by"). Its values are looked up in the
// dictionaries named by getTreeKeys (search) and getCommandTreeKeys (commands).
// A Java interface: the module both overrides and reads these members in getter and property forms.
package jetbrains.youtrack.api.parser;

import java.util.Collections;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.youtrack.api.context.IContext;
import jetbrains.youtrack.parser.api.PrefixIterableKey;

public interface IField extends FieldPresentation {
  default Iterable<PrefixIterableKey<?>> getTreeKeys(IContext ctx) {
    return Collections.emptyList();
  }

  default Iterable<PrefixIterableKey<?>> getCommandTreeKeys(IContext ctx) {
    return getTreeKeys(ctx);
  }

  /** The custom field prototype entity behind the field, null for a field without one. */
  default Entity getCustomFieldPrototype() {
    return null;
  }

  default boolean isPrototyped() {
    return getCustomFieldPrototype() != null;
  }

  default String getUniqueId() {
    return getPresentation();
  }

  default boolean supportVisualFiltering() {
    return false;
  }
}
