/*
 * Handles "EnumField" entities, the localizable values held in an EnumFieldsBundle. Its
 * constructors pass the parent bundle, value, ordinal and optional description up to
 * LocalizableFieldImpl. createCopy makes an empty value in another bundle and copies the
 * localizable properties into it. As with the other field types, the static constructors fetch the
 * instance that run() registered under "EnumField".
 */
package jetbrains.charisma.customfields.complex.enumeration;

import jetbrains.charisma.customfields.complex.common.LocalizableFieldImpl;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class EnumFieldImpl extends LocalizableFieldImpl {

  private static String __ENTITY_TYPE__ = "EnumField";

  public void run() {
    DnqUtils.<LocalizableFieldImpl>setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  protected Entity _constructor(int ordinal, String value, Entity parent, String entityType) {
    // The form without a description delegates with a null description, so both public value
    // constructors end in the same superclass call.
    Entity entity = _constructor(ordinal, value, null, parent, entityType);
    return entity;
  }

  protected Entity _constructor(Entity bundle, String entityType) {
    Entity entity = super._constructor(bundle, entityType);
    return entity;
  }

  protected Entity _constructor(String entityType) {
    Entity entity = super._constructor(entityType);
    return entity;
  }

  protected Entity _constructor(int ordinal, String value, String description, Entity parent, String entityType) {
    // The superclass takes the arguments in a different order (parent, value, ordinal,
    // description); keep this mapping when changing the signature.
    Entity entity = super._constructor(parent, value, ordinal, description, entityType);
    return entity;
  }

  public Entity createCopy(Entity bundle, Entity entity) {
    // copyProperties is called through the handler registered under "LocalizableField", so only
    // what that handler copies carries over to the new value.
    Entity field = EnumFieldImpl.constructor(DnqUtils.<Entity>cast(bundle, "EnumFieldsBundle"));
    ((LocalizableFieldImpl) DnqUtils.<LocalizableFieldImpl>getPersistentClassInstance(field, "LocalizableField")).copyProperties(entity, field);
    return field;
  }

  public static Entity constructor(int ordinal, String value, Entity parent) {
    return ((EnumFieldImpl) DnqUtils.<LocalizableFieldImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(ordinal, value, parent, __ENTITY_TYPE__);
  }

  protected static Entity constructor(Entity bundle) {
    return ((EnumFieldImpl) DnqUtils.<LocalizableFieldImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(bundle, __ENTITY_TYPE__);
  }

  public static Entity constructor() {
    return ((EnumFieldImpl) DnqUtils.<LocalizableFieldImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(__ENTITY_TYPE__);
  }

  public static Entity constructor(int ordinal, String value, String description, Entity parent) {
    return ((EnumFieldImpl) DnqUtils.<LocalizableFieldImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(ordinal, value, description, parent, __ENTITY_TYPE__);
  }

  /**
   * Returns the key that names this field type.
   */
  public static String getFieldType() {
    return "EnumField.fieldType";
  }
}
