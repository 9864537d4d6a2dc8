package jetbrains.charisma.persistence.customfields;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jetbrains.charisma.customfields.persistence.XdProjectCustomField;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.LinkEqual;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import jetbrains.youtrack.core.security.Operation;
import kotlinx.dnq.EntitiesKt;

/**
 * Legacy persistent class of "ProjectCustomField", a custom field as attached to a project. The field kinds
 * (simple, bundle, user, group) subclass it and register themselves for their entity types; the defaults here hold
 * for any field.
 */
public abstract class ProjectCustomFieldImpl extends BasePersistentClassImpl {
  private static final String[] COPIED_PROPERTIES = {"canBeEmpty", "nullValueText", "ordinal", "readPermissionName", "writePermissionName"};
  private static final String[] COPIED_LINKS = {"visibleTo", "updatableBy"};

  /** Creates the field of the prototype in the project (a new entity of the subclass' entity type). */
  protected Entity _constructor(Entity project, Entity prototype, String entityType) {
    Entity entity = super._constructor(entityType);
    XdProjectCustomField field = EntitiesKt.toXd(entity);
    field.init(EntitiesKt.toXd(prototype), EntitiesKt.toXd(project));
    return entity;
  }

  /** The value named by the text: by default the field type parses it. */
  public Object createValueFromString(String text, Entity field) {
    Entity prototype = AssociationSemantics.getToOne(field, "prototype");
    AbstractCustomFieldPrototypeImpl prototypeImpl = DnqUtils.getPersistentClassInstance(prototype, "AbstractCustomFieldPrototype");
    return prototypeImpl.getType(prototype).createValueFromString(text);
  }

  /** Whether the text names a value of the field. */
  public boolean canCreateValueFromString(String text, Entity field) {
    try {
      createValueFromString(text, field);
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  /** The value named by the text when the field has it, else null (subclasses add the value then). */
  public Object addValue(String text, Entity field) {
    return canCreateValueFromString(text, field) ? createValueFromString(text, field) : null;
  }

  /** The values of the field in the issue as text, comma separated; the field's empty text when there are none. */
  public String getValueString(Entity issue, Entity field) {
    XdProjectCustomField xdField = EntitiesKt.toXd(field);
    List<String> values = xdField.getValuesString(EntitiesKt.toXd(issue));
    if (values.isEmpty()) {
      String nullValueText = (String) PrimitiveAssociationSemantics.get(field, "nullValueText", String.class, null);
      return nullValueText != null ? nullValueText : "";
    }
    return String.join(", ", values);
  }

  /** A field of the same kind for the prototype in the field's project, with the field's settings. */
  public Entity clone(Entity prototype, Entity field) {
    Entity copy = _constructor(AssociationSemantics.getToOne(field, "project"), prototype, field.getType());
    for (String property : COPIED_PROPERTIES) {
      PrimitiveAssociationSemantics.set(copy, property, field.getProperty(property));
    }
    for (String link : COPIED_LINKS) {
      DirectedAssociationSemantics.setToOne(copy, link, AssociationSemantics.getToOne(field, link));
    }
    return copy;
  }

  /** The bundle of the values; fields without a bundle have none. */
  public Entity getBundle(Entity field) {
    return null;
  }

  /** Type-specific settings by name (e.g. the bundle); none by default. */
  public Map<String, String> getAdditionalParameters(Entity field) {
    return new HashMap<String, String>();
  }

  public void setAdditionalParameters(Map<String, String> params, Entity field) {
  }

  /** Whether an issue moved to the project keeps its value: when the project has a field of the same prototype. */
  protected boolean canMoveValue(Entity project, Entity field) {
    if (EntityOperations.equals(project, AssociationSemantics.getToOne(field, "project"))) {
      return true;
    }
    return !QueryOperations.isEmpty(QueryOperations.query(AssociationSemantics.getToMany(project, "fields"), "ProjectCustomField", new LinkEqual("prototype", AssociationSemantics.getToOne(field, "prototype"))));
  }

  public boolean shouldSetDefaultValuesForDrafts(Entity field) {
    return false;
  }

  /** Whether the value of the field may be edited in the issue; subclasses restrict it. */
  protected boolean canBeEdited(Entity issue) {
    return true;
  }

  public void assertCanBeEdited(Entity issue) {
  }

  /** Clears what the field keeps besides its value in the issue; subclasses add to it. */
  public void clearValuesSafe(Entity issue) {
  }

  /** Changed default values reach the issues through ProcessDefaultValuesChangeListener, after the flush. */
  protected void processDefaultValuesChange(Entity field) {
  }

  /** The text shown for an empty value of a new field: the prototype's default, else "No <name>". */
  public static String generateEmptyFieldText(Entity prototype) {
    Entity defaults = AssociationSemantics.getToOne(prototype, "defaults");
    String text = (String) PrimitiveAssociationSemantics.get(defaults, "nullValueText", String.class, null);
    if (text != null && text.length() > 0) {
      return text;
    }
    return "No " + PrimitiveAssociationSemantics.get(prototype, "name", String.class, null);
  }

  /** Whether the user may see the field in the issue. */
  public static boolean isReadAccessible(Entity field, Entity issue, Entity user) {
    XdProjectCustomField xdField = EntitiesKt.toXd(field);
    return xdField.isAccessibleInIssue(Operation.READ, EntitiesKt.toXd(issue), EntitiesKt.toXd(user));
  }
}
