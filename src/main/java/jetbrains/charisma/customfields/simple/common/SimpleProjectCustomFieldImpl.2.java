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
  protected Entity _constructor(Entity project, Entity prototype, String _entityType_) {
    final Entity entity = super._constructor(project, prototype, _entityType_);
    return entity;
  }

  @Override
  public Object createValueFromString(String value, Entity entity) {
     if (equalsNullable(value, PrimitiveAssociationSemantics.get(entity, "nullValueText", String.class, null))) {
      return null;
    }
    return ((AbstractCustomFieldPrototypeImpl) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(entity, "prototype"), "AbstractCustomFieldPrototype")).getType(AssociationSemantics.getToOne(entity, "prototype")).createValueFromString(value);
  }  

  public static Entity constructor(Entity project,  Entity prototype) {
    return ((SimpleProjectCustomFieldImpl)DnqUtils.getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(project, prototype, __ENTITY_TYPE__);
  }

    private static boolean equalsNullable(Object o1, Object o2) {
        return (o1 != null ? o1.equals(o2) : o1 == o2);
    }

}
