package jetbrains.charisma.customfields.complex.ownedEnum;

import jetbrains.charisma.customfields.complex.common.FieldBundleImpl;
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

/**
 * Legacy persistent class of the bundles of owned fields ("OwnedFieldBundle"): creates their elements through the
 * Kotlin entity {@link XdOwnedFieldBundle}.
 */
public class OwnedFieldBundleImpl extends FieldBundleImpl<Entity> {
  private static String __ENTITY_TYPE__ = "OwnedFieldBundle";

  public void run() {
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  public Entity createElement(String name, Entity entity) {
    return new XdOwnedFieldBundle(entity).createElement(name).getEntity();
  }
}
