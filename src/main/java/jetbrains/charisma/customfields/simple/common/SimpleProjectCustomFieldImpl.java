/*
 * Turns typed text into the value of a simple project custom field and registers this instance for
 * "SimpleProjectCustomField" entities. Text equal to the field's null-value text yields null. Any
 * other text is parsed by the type of the field's prototype.
 */
package jetbrains.charisma.customfields.simple.common;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import jetbrains.charisma.persistence.customfields.AbstractCustomFieldPrototypeImpl;
import jetbrains.charisma.persistence.customfields.ProjectCustomFieldImpl;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class SimpleProjectCustomFieldImpl extends ProjectCustomFieldImpl {

  private static String __ENTITY_TYPE__ = "SimpleProjectCustomField";

  public void run() {
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  @Override
  protected Entity _constructor(Entity project, Entity prototype, final String __entityType__) {
    Entity e = super._constructor(project, prototype, __entityType__);
    return e;
  }

  @Override
  public Object createValueFromString(String s, Entity customField) {
    final String nullValueText = (String) PrimitiveAssociationSemantics.get(customField, "nullValueText", String.class, null);
    // Case-sensitive, unlike group fields: with a null text of "None", "none" is passed on to the
    // type for parsing.
    if (valuesEqual(s, nullValueText)) return null;
    final Entity prototype = AssociationSemantics.getToOne(customField, "prototype");
    // Fetches the persistent class for the prototype entity, so that it can report the prototype's
    // value type.
    final AbstractCustomFieldPrototypeImpl cfPrototype = (AbstractCustomFieldPrototypeImpl) (Object) DnqUtils.getPersistentClassInstance(prototype, "AbstractCustomFieldPrototype");
    return cfPrototype.getType(prototype).createValueFromString(s);
  }

  private static boolean valuesEqual(Object one, Object two) {
    // Null-safe equality: two nulls are equal, and null never equals a non-null value.
    return one != null ? one.equals(two) : one == two;
  }

  public static Entity constructor(Entity project, Entity prototype) {
    // Depends on run having stored the instance under this entity type first.
    return ((SimpleProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(project, prototype, __ENTITY_TYPE__);
  }
}
