/*
 * Wraps a single-valued custom field of an issue holding one user group. It offers every UserGroup
 * entity as a candidate and reads and writes the value as a single entity through the base
 * wrapper.
 */
package jetbrains.charisma.customfields.complex.group;

import jetbrains.charisma.plugins.ComplexCustomFieldWrapper;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;

public class SingleGroupFieldWrapper extends ComplexCustomFieldWrapper<Entity, Entity> {
  public SingleGroupFieldWrapper(Entity i, Entity field, CustomFieldType type) {
    super(i, field, type);
  }

  public Iterable<Entity> getPossibleValues() {
    return QueryOperations.queryGetAll("UserGroup");
  }

  @Override
  public Entity getValue() {
    return (Entity) getFieldValue();
  }

  @Override
  public void setValue(Entity value) {
    // Writes unconditionally, unlike the multi-group wrapper, which skips unchanged sets.
    setFieldValue(value);
  }
}
