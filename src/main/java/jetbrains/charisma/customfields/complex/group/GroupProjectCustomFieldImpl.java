/*
 * Registers this instance as the persistent class for "GroupProjectCustomField" entities and turns
 * typed text into the user group a project's group custom field should hold. The static
 * constructor fetches the instance that run stored and hands construction to the parent class.
 * createValueFromString picks the first UserGroup whose name equals the text. If none matches, it
 * maps the field's null-value text to null and otherwise throws a constraint violation with a
 * localized message.
 */
package jetbrains.charisma.customfields.complex.group;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import jetbrains.charisma.persistence.customfields.ProjectCustomFieldImpl;
import jetbrains.exodus.database.TransientEntity;
import jetbrains.exodus.database.exceptions.ConstraintsValidationException;
import jetbrains.exodus.database.exceptions.UserConstraintValidationException;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

/**
 * Entity creation logic for project' custom field of custom type "User group"
 */
public class GroupProjectCustomFieldImpl extends ProjectCustomFieldImpl {

  /**
   * Key under which run stores this instance and constructor looks it up again.
   */
  private static String __ENTITY_TYPE__ = "GroupProjectCustomField";

  public void run() {
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  @Override
  protected Entity _constructor(Entity project, Entity prototype, final String __entityType__) {
    // Adds nothing beyond the parent's construction for this field type.
    Entity e = super._constructor(project, prototype, __entityType__);
    return e;
  }

  @Override
  public Object createValueFromString(String s, Entity customField) {
    // The name must match exactly; if several groups share a name, only the first one returned is
    // used.
    final Entity group = QueryOperations.getFirst(QueryOperations.query(null, "UserGroup", new PropertyEqual("name", s)));
    if (EntityOperations.equals(group, null)) {
      final String nullValueText = (String) PrimitiveAssociationSemantics.get(customField, "nullValueText", String.class, null);
      // Case-insensitive, so with a null text of "No group" the input "no group" also clears the
      // value.
      if (nullValueText.equalsIgnoreCase(s)) {
        return null;
      }
      final String message = ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("GroupProjectCustomField.Can_t_create_value", new Object[0]);
      // A removed field is left out of the exception; a live field is attached as the entity that
      // failed validation.
      if (EntityOperations.isRemoved(customField)) {
        throw new ConstraintsValidationException(new UserConstraintValidationException(message));
      } else {
        throw new ConstraintsValidationException(new UserConstraintValidationException(message, (TransientEntity) customField));
      }
    }
    return group;
  }

  public static Entity constructor(Entity project, Entity prototype) {
    // Works only after run has stored the instance under this entity type.
    return ((GroupProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(project, prototype, __ENTITY_TYPE__);
  }
}
