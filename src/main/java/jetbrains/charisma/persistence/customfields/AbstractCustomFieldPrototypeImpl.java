package jetbrains.charisma.persistence.customfields;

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
