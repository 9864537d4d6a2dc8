package jetbrains.charisma.customfields.complex.common;

import jetbrains.charisma.persistence.customfields.BundleImpl;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class FieldBundleImpl<T extends Entity> extends BundleImpl<T> {
  private static String __ENTITY_TYPE__ = "FieldBundle";

  public static Entity constructor(String name) {
    return DnqUtils.<FieldBundleImpl>getPersistentClassInstance(null, __ENTITY_TYPE__)._constructor(name, __ENTITY_TYPE__);
  }

  public static Entity constructor() {
    return DnqUtils.<FieldBundleImpl>getPersistentClassInstance(null, __ENTITY_TYPE__)._constructor(__ENTITY_TYPE__);
  }

  public void run() {
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  protected Entity _constructor(final String name, final String _entityType_) {
    Entity entity = super._constructor(name, _entityType_);
    return entity;
  }

  protected Entity _constructor(final String _entityType_) {
    Entity entity = super._constructor(_entityType_);
    return entity;
  }
}
