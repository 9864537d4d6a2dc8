/*
 * Persistent class of states bundles. When run, it registers itself under the "StatesBundle"
 * entity type, and it creates states through the Kotlin bundle entity.
 */
package jetbrains.charisma.customfields.complex.state;

import jetbrains.charisma.customfields.complex.common.FieldBundleImpl;
import jetbrains.charisma.customfields.persistence.fields.XdState;
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class StatesBundleImpl extends FieldBundleImpl<Entity> {

  private static String __ENTITY_TYPE__ = "StatesBundle";

  public void run() {
    DnqUtils.<StatesBundleImpl>setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  // a new state goes to the end of the bundle
  public Entity createElement(String name, Entity entity) {
    XdState state = XdStatesBundle.Companion.wrap(entity).createElement(name);
    // Example: if the highest ordinal in the bundle is 4, the new state gets ordinal 5.
    state.setOrdinal(getHighestOrdinal(entity) + 1);
    return state.getEntity();
  }
}
