package jetbrains.charisma.customfields.complex.state;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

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

  protected Entity _constructor(String entityType) {
    Entity entity = super._constructor(entityType);
    return entity;
  }

  protected Entity _constructor(String name, String entityType) {
    Entity entity = super._constructor(entityType);
    PrimitiveAssociationSemantics.set(entity, "name", name, String.class);
    return entity;
  }

  // a new state goes to the end of the bundle
  public Entity createElement(String name, Entity entity) {
    XdState state = XdStatesBundle.Companion.wrap(entity).createElement(name);
    state.setOrdinal(getHighestOrdinal(entity) + 1);
    return state.getEntity();
  }

  public static Entity constructor() {
    return ((StatesBundleImpl) DnqUtils.<StatesBundleImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(__ENTITY_TYPE__);
  }

  public static Entity constructor(String name) {
    return ((StatesBundleImpl) DnqUtils.<StatesBundleImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(name, __ENTITY_TYPE__);
  }
}
