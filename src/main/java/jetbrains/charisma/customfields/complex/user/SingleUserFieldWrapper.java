/*
 * Wraps a single-valued user field: it casts the stored field value to one user entity, writes new
 * values straight through with no change check, and can test whether that user is the one
 * currently logged in.
 */
package jetbrains.charisma.customfields.complex.user;

import com.jetbrains.teamsys.dnq.database.EntityOperations;

import jetbrains.charisma.persistence.user.CurrentUserProvider;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

public class SingleUserFieldWrapper extends UserFieldWrapper<Entity> {
  public SingleUserFieldWrapper(Entity i, Entity field, CustomFieldType type) {
    super(i, field, type);
  }

  public boolean containsLoggedUser() {
    // Compares with the user returned by the currentUser provider bean, using
    // EntityOperations.equals rather than reference identity.
    return EntityOperations.equals((Entity) super.getFieldValue(), ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get());
  }

  @Override
  public Entity getValue() {
    return (Entity) super.getFieldValue();
  }

  @Override
  public void setValue(Entity value) {
    super.setFieldValue(value);
  }
}
