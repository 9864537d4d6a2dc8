package jetbrains.charisma.persistence.customfields;

import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl;

import jetbrains.charisma.customfields.plugin.BeansKt;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;

/**
 * Legacy persistent class of custom field prototypes ("AbstractCustomFieldPrototype"): the field's type, its
 * presentation and its values in an issue. Subclasses register themselves for their entity types.
 */
public abstract class AbstractCustomFieldPrototypeImpl extends BasePersistentClassImpl {

  /** A new prototype gets its id, the name of its values on issues, and the next ordinal. */
  @Override
  protected Entity _constructor(String entityType) {
    int ordinal = 0;
    for (Entity it : QueryOperations.queryGetAll("AbstractCustomFieldPrototype")) {
      ordinal = Math.max(ordinal, (Integer) PrimitiveAssociationSemantics.get(it, "ordinal", Integer.class, 0) + 1);
    }
    Entity entity = super._constructor(entityType);
    PrimitiveAssociationSemantics.set(entity, "id", entity.getId().toString(), String.class);
    PrimitiveAssociationSemantics.set(entity, "ordinal", ordinal, Integer.class);
    return entity;
  }

  /** The localized name of the field when it has one, else its name. */
  public String getNamePresentation(Entity prototype) {
    String localizedName = (String) PrimitiveAssociationSemantics.get(prototype, "localizedName", String.class, null);
    if (localizedName != null && localizedName.length() > 0) {
      return localizedName;
    }
    return (String) PrimitiveAssociationSemantics.get(prototype, "name", String.class, null);
  }

  /** The field type that the prototype names by its typeName. */
  public CustomFieldType<Entity, ?> getType(Entity prototype) {
    String typeName = (String) PrimitiveAssociationSemantics.get(prototype, "typeName", String.class, null);
    return BeansKt.getCustomFieldTypesManager().getType(typeName);
  }

  /** The values of the field in the issue (entities or primitive values). */
  public Iterable<Object> getValues(Entity issue, Entity prototype) {
    return getType(prototype).getValues(issue, prototype);
  }

}
