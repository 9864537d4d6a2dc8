/*
 * Wraps a multi-valued custom field of an issue whose values are user groups. It offers every
 * UserGroup entity as a candidate and stores the selection as an entity sequence through the base
 * wrapper's field value.
 */
package jetbrains.charisma.customfields.complex.group;

import jetbrains.charisma.plugins.ComplexCustomFieldWrapper;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;

public class MultiGroupFieldWrapper extends ComplexCustomFieldWrapper<Entity, Iterable<Entity>> {

  public MultiGroupFieldWrapper(Entity i, Entity field, CustomFieldType type) {
    super(i, field, type);
  }

  public Iterable<Entity> getPossibleValues() {
    return QueryOperations.queryGetAll("UserGroup");
  }

  @Override
  public Iterable<Entity> getValue() {
    return (Iterable<Entity>) getFieldValue();
  }

  @Override
  public void setValue(Iterable<Entity> value) {
    // An empty selection clears the field to null instead of storing an empty sequence.
    if (QueryOperations.isEmpty(value)) {
      setFieldValue(null);
    } else {
      Iterable<Entity> userGroups = (Iterable<Entity>) getFieldValue();
      // Writes only when the stored set differs: e.g. stored {A,B}, new {A,B} gives an empty
      // exclusion and equal sizes, so nothing is written; stored {A}, new {A,B} differs in size,
      // so it is written.
      if (!QueryOperations.isEmpty(QueryOperations.exclude(userGroups, value)) || QueryOperations.getSize(value) != QueryOperations.getSize(userGroups)) {
        setFieldValue(value);
      }
    }
  }
}
