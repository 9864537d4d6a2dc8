/*
 * Base wrapper for custom fields whose value sits directly on the issue entity; it adds only the
 * choice of text shown when the field has no value.
 */
package jetbrains.charisma.customfields.simple.common;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import jetbrains.charisma.persistent.IssueImpl;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.charisma.plugins.CustomFieldWrapper;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import org.jetbrains.annotations.NotNull;

public abstract class SimpleCustomFieldWrapper<V> extends CustomFieldWrapper<Entity, V> {

  protected SimpleCustomFieldWrapper(Entity issue, Entity field, CustomFieldType type) {
    super(issue, field, type);
  }

  @NotNull
  public String getEmptyElementText() {
    // A draft issue whose field has canBeEmpty false gets getSetValueMessage() instead of the
    // placeholder; any other case returns the field's own nullValueText.
    if (((IssueImpl)DnqUtils.getPersistentClassInstance(issue, "Issue")).isDraft(issue) && !(Boolean) PrimitiveAssociationSemantics.get(field, "canBeEmpty", Boolean.class, null)) {
      return getSetValueMessage();
    }
    return (String) PrimitiveAssociationSemantics.get(field, "nullValueText", String.class, null);
  }

}
