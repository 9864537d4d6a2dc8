/*
 * Base persistence logic for a bundle element. The constructors link a new element into a bundle's
 * children and then set its name, ordinal and description. createCopy and copyProperties duplicate
 * an element's plain properties into another bundle. Before a flush of a new element or a changed
 * name, the trigger trims the name, rejects it if empty, runs the Constraints checks and requires
 * no other element in the same bundle to share it. The colour helpers build style class names from
 * colorIndex.
 */
package jetbrains.charisma.customfields.complex.common;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import jetbrains.charisma.persistent.Constraints;
import jetbrains.exodus.database.TransientEntity;
import jetbrains.exodus.database.exceptions.ConstraintsValidationException;
import jetbrains.exodus.database.exceptions.UserConstraintValidationException;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.mps.internal.collections.runtime.IWhereFilter;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class FieldImpl extends BasePersistentClassImpl {
  private static String __ENTITY_TYPE__ = "Field";

  protected static Entity constructor() {
    return DnqUtils.<FieldImpl>getPersistentClassInstance(null, __ENTITY_TYPE__)._constructor(__ENTITY_TYPE__);
  }

  public void run() {
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  protected Entity _constructor(final String _entityType_) {
    Entity entity = super._constructor(_entityType_);
    return entity;
  }

  protected Entity _constructor(final Entity bundle, final String _entityType_) {
    Entity entity = _constructor(_entityType_);
    // Links the new entity into the bundle's "children", with "bundle" as the link's other end.
    UndirectedAssociationSemantics.setManyToOne(bundle, "children", "bundle", entity);
    return entity;
  }

  protected Entity _constructor(final Entity bundle, final String name, final int ordinal, final String description, final String _entityType_) {
    // Chains through the bundle constructor, so the element is already in the bundle when its
    // properties are set.
    Entity entity = _constructor(bundle, _entityType_);
    PrimitiveAssociationSemantics.<String>set(entity, "name", name, String.class);
    PrimitiveAssociationSemantics.<Integer>set(entity, "ordinal", ordinal, Integer.class);
    PrimitiveAssociationSemantics.<String>set(entity, "description", description, String.class);
    return entity;
  }

  /**
   * A copy of the value in another bundle.
   */
  public Entity createCopy(final Entity bundle, final Entity entity) {
    // Uses the source entity's type, so a copy has the same entity type as the original while the
    // construction logic is this instance's.
    Entity copy = _constructor(bundle, entity.getType());
    copyProperties(entity, copy);
    return copy;
  }

  /**
   * Copies the properties of the value from to the value entity (the bundle is left as is).
   */
  public void copyProperties(final Entity from, final Entity entity) {
    // Only these five properties are copied and links are not; LocalizableFieldImpl overrides this
    // to add localizedName.
    for (String property : new String[]{"name", "description", "ordinal", "colorIndex", "archived"}) {
      PrimitiveAssociationSemantics.set(entity, property, from.getProperty(property));
    }
  }

  @Override
  public void executeBeforeFlushTrigger(final Entity entity) {
    super.executeBeforeFlushTrigger(entity);
    // Runs only for new entities or changed names, so an element whose name is unchanged skips
    // every check below.
    if (EntityOperations.isNew(entity) || EntityOperations.hasChanges((TransientEntity)entity, "name")) {
      // The name is trimmed before it is checked, so " High " is stored as "High" and a blank name
      // becomes "" and fails the emptiness check.
      PrimitiveAssociationSemantics.<String>set(entity, "name", FieldImpl.trimOrNull(PrimitiveAssociationSemantics.<String>get(entity, "name", String.class, null)), String.class);

      if (FieldImpl.isEmpty(PrimitiveAssociationSemantics.<String>get(entity, "name", String.class, null))) {
        throw (EntityOperations.isRemoved(entity) ? new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("Field.Name_can_t_be_empty", new Object[]{}))) : new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("Field.Name_can_t_be_empty", new Object[]{}), (TransientEntity)entity)));
      }
      // Localized label for the property, passed to the Constraints checks.
      String entityName = ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("Field.Name", new Object[]{});
      Constraints.assertNoBadChars(entity, "name", entityName, "</>");
      Constraints.assertNameIsOk(entity, "name", entityName, new String[]{".."});
      // An element without a bundle skips the uniqueness check.
      if (!(EntityOperations.equals(AssociationSemantics.<Entity>getToOne(entity, "bundle"), null))) {
        // Queries the bundle's children for the same name and drops the entity itself; any element
        // left fails, e.g. adding " High " next to "High".
        if (!(QueryOperations.isEmpty(Sequence.fromIterable(QueryOperations.query(AssociationSemantics.<Entity>getToMany(AssociationSemantics.<Entity>getToOne(entity, "bundle"), "children"), "Field", new PropertyEqual("name", PrimitiveAssociationSemantics.<String>get(entity, "name", String.class, null)))).where(new IWhereFilter<Entity>() {
          public boolean accept(Entity it) {
            return !(EntityOperations.equals(it, entity));
          }
        })))) {
          throw (EntityOperations.isRemoved(entity) ? new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("Field.Element_name_should_be_unique", new Object[]{}))) : new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("Field.Element_name_should_be_unique", new Object[]{}), (TransientEntity)entity)));
        }
      }
    }
  }

  public static String trimOrNull(final String str) {
    return (str == null ? null : str.trim());
  }

  public static boolean isEmpty(final String str) {
    return str == null || str.length() == 0;
  }

  /** The style class of the value's colour. */
  public String getMyColor(final Entity entity) {
    // colorIndex 3 gives "color-3", and a missing index gives "color-0".
    return "color-" + PrimitiveAssociationSemantics.get(entity, "colorIndex", Integer.class, 0);
  }

  /** The style class of the value's colour in a combo box. */
  public String getMyColorTweaked(final Entity entity) {
    // Adds the combo prefix and a dash in front of the plain colour class.
    return Util.TWEAKED_COMBO_PREFIX + "-" + getMyColor(entity);
  }
}
