/*
 * Wraps a multi-valued user field: the stored field value is read back as an Iterable of user
 * entities, and writes are skipped when the new set matches the current one.
 */
package jetbrains.charisma.customfields.complex.user;

import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;

public class MultiUserFieldWrapper extends UserFieldWrapper<Iterable<Entity>> {
  public MultiUserFieldWrapper(Entity i, Entity field, CustomFieldType type) {
    super(i, field, type);
  }

  @Override
  public Iterable<Entity> getValue() {
    return (Iterable<Entity>) super.getFieldValue();
  }

  @Override
  public void setValue(final Iterable<Entity> value) {
    // An empty selection clears the field by storing null.
    if (QueryOperations.isEmpty(value)) {
      super.setFieldValue(null);
    } else {
      final Iterable<Entity> users = (Iterable<Entity>) super.getFieldValue();
      // Writes only on a change, meaning some current user is missing from the new value or the
      // counts differ. Current {A,B} with new {B,A} gives an empty exclusion and equal sizes, so
      // nothing is written; new {A,B,C} differs in size and is stored.
      if (!(QueryOperations.isEmpty(QueryOperations.exclude(users, value))) || QueryOperations.getSize(value) != QueryOperations.getSize(users)) {
        super.setFieldValue(value);
      }
    }
  }
}
