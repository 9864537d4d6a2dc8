package jetbrains.charisma.customfields.complex.common;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import jetbrains.charisma.persistence.customfields.CustomFieldConditionImpl;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

/**
 * A condition that shows a project field in an issue when another (bundle) field of the issue has one of the
 * condition's values ("values"), or has no value when "showForNullValue" is set.
 */
public class FieldBasedConditionImpl extends CustomFieldConditionImpl {
  private static String __ENTITY_TYPE__ = "FieldBasedCondition";

  public void run() {
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  protected Entity _constructor(final String _entityType_) {
    Entity entity = super._constructor(_entityType_);
    return entity;
  }

  public boolean isVisibleInIssue(final Entity issue, final Entity condition) {
    Entity field = AssociationSemantics.getToOne(condition, "field");
    Entity prototype = AssociationSemantics.getToOne(field, "prototype");
    if (prototype == null) {
      return true;
    }
    String linkName = PrimitiveAssociationSemantics.get(prototype, "id", String.class, null);
    Entity value = AssociationSemantics.getToOne(issue, linkName);
    if (value == null) {
      return Boolean.TRUE.equals(PrimitiveAssociationSemantics.get(condition, "showForNullValue", Boolean.class, null));
    }
    for (Entity it : AssociationSemantics.getToMany(condition, "values")) {
      if (it.equals(value)) {
        return true;
      }
    }
    return false;
  }
}
