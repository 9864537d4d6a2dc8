/*
 * Holds the persistence logic for a project custom field whose values come from a linked bundle.
 * Before a flush, the trigger first requires a bundle and then requires each default value to be
 * one of that bundle's children; otherwise it throws a localized constraint error. String input
 * becomes a value in three steps: an element with that name in the bundle, then one with that
 * localized name, then the field's "no value" text, which yields null. The static constructor
 * fetches the class instance that run registers with DnqUtils under the entity type name.
 */
package jetbrains.charisma.customfields.complex.common;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import jetbrains.charisma.persistence.customfields.ProjectCustomFieldImpl;
import jetbrains.exodus.database.TransientEntity;
import jetbrains.exodus.database.exceptions.ConstraintsValidationException;
import jetbrains.exodus.database.exceptions.UserConstraintValidationException;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.And;
import jetbrains.exodus.query.LinkEqual;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.mps.internal.collections.runtime.ISelector;
import jetbrains.mps.internal.collections.runtime.IterableUtils;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class BundleProjectCustomFieldImpl extends ProjectCustomFieldImpl {
  /**
   * Entity type name under which run registers this instance and the static constructor looks it
   * up.
   */
  private static String __ENTITY_TYPE__ = "BundleProjectCustomField";
  private static final String BUNDLE_PARAM = "bundle";

  public static Entity constructor(Entity project, Entity prototype) {
    // Lets the registered instance build the entity, so project and prototype pass through the
    // parent constructor.
    return DnqUtils.<BundleProjectCustomFieldImpl>getPersistentClassInstance(null, __ENTITY_TYPE__)._constructor(project, prototype, __ENTITY_TYPE__);
  }

  public void run() {
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  protected Entity _constructor(final Entity project, final Entity prototype, final String _entityType_) {
    Entity entity = super._constructor(project, prototype, _entityType_);
    return entity;
  }

  @Override
  public void executeBeforeFlushTrigger(final Entity entity) {
    super.executeBeforeFlushTrigger(entity);
    // The bundle check comes first because the default-value check below reads the bundle's
    // children.
    if (EntityOperations.equals(AssociationSemantics.<Entity>getToOne(entity, BUNDLE_PARAM), null)) {
      // Both branches carry the same message; only for an entity that is not removed is the entity
      // itself attached to the error.
      throw (EntityOperations.isRemoved(entity) ? new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("BundleProjectCustomField.No_bundle", new Object[]{}))) : new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("BundleProjectCustomField.No_bundle", new Object[]{}), (TransientEntity)entity)));
    }
    // Default values minus the bundle's children: defaults {A, B} with children {A, C} leave {B},
    // which fails the check.
    Iterable<Entity> notFromBundle = QueryOperations.exclude(AssociationSemantics.<Entity>getToMany(entity, "defaultValues_2"), AssociationSemantics.<Entity>getToMany(AssociationSemantics.<Entity>getToOne(entity, BUNDLE_PARAM), "children"));
    if (!(QueryOperations.isEmpty(notFromBundle))) {
      // The names of the offending values are joined for the message, e.g. "B, D".
      String defaultValuesPresentation = IterableUtils.join(Sequence.fromIterable(notFromBundle).<String>select(new ISelector<Entity, String>() {
        public String select(Entity it) {
          return PrimitiveAssociationSemantics.<String>get(it, "name", String.class, null);
        }
      }), ", ");
      // Message arguments are the prototype's name, the bundle's name and the joined list of
      // values missing from the bundle.
      throw (EntityOperations.isRemoved(entity) ? new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("BundleProjectCustomField.Wrong_default_values_for_field_{0}_Bundle_{1}_doesn_t_contain_values_{2}", new Object[]{PrimitiveAssociationSemantics.<String>get(AssociationSemantics.<Entity>getToOne(entity, "prototype"), "name", String.class, null), PrimitiveAssociationSemantics.<String>get(AssociationSemantics.<Entity>getToOne(entity, BUNDLE_PARAM), "name", String.class, null), defaultValuesPresentation}))) : new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("BundleProjectCustomField.Wrong_default_values_for_field_{0}_Bundle_{1}_doesn_t_contain_values_{2}", new Object[]{PrimitiveAssociationSemantics.<String>get(AssociationSemantics.<Entity>getToOne(entity, "prototype"), "name", String.class, null), PrimitiveAssociationSemantics.<String>get(AssociationSemantics.<Entity>getToOne(entity, BUNDLE_PARAM), "name", String.class, null), defaultValuesPresentation}), (TransientEntity)entity)));
    }
  }

  @Override
  public Entity getBundle(final Entity field) {
    // The bundle is the entity on the field's bundle link.
    return AssociationSemantics.<Entity>getToOne(field, BUNDLE_PARAM);
  }

  @Override
  public Object createValueFromString(final String value, final Entity entity) {
    if (value != null) {
      // Looks up the class instance for this entity type through DnqUtils before running the name
      // lookup.
      Entity result = ((BundleProjectCustomFieldImpl) DnqUtils.<BundleProjectCustomFieldImpl>getPersistentClassInstance(entity, "BundleProjectCustomField")).findByString(value, entity);
      if (!(EntityOperations.equals(result, null))) {
        return result;
      }
      // the field's text for "no value" maps to null
      if (value.equalsIgnoreCase(PrimitiveAssociationSemantics.<String>get(entity, "nullValueText", String.class, null))) {
        return null;
      }
    }
    // A null value also reaches this line, so null input always fails, as does text that matches
    // no element and is not the "no value" text.
    throw (EntityOperations.isRemoved(entity) ? new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("BundleProjectCustomField.Can_t_create_value_from_string_{0}_for_field_{1}", new Object[]{value, PrimitiveAssociationSemantics.<String>get(AssociationSemantics.<Entity>getToOne(entity, "prototype"), "name", String.class, null)}))) : new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("BundleProjectCustomField.Can_t_create_value_from_string_{0}_for_field_{1}", new Object[]{value, PrimitiveAssociationSemantics.<String>get(AssociationSemantics.<Entity>getToOne(entity, "prototype"), "name", String.class, null)}), (TransientEntity)entity)));
  }

  private Entity findByString(final String value, final Entity entity) {
    // First looks for an exact name match among Field entities whose bundle is this field's
    // bundle.
    Entity result = QueryOperations.getFirst(QueryOperations.query(null, "Field", new And(new LinkEqual(BUNDLE_PARAM, AssociationSemantics.<Entity>getToOne(entity, BUNDLE_PARAM)), new PropertyEqual("name", value))));
    // Only with no exact match and non-empty input does it try localized names: no element named
    // "Open" but one localized as "Open" returns that one, while "" returns null.
    return (EntityOperations.equals(result, null) ? (value == null || value.length() == 0 ? null : QueryOperations.getFirst(LocalizableFieldImpl.findByLocalizedName(AssociationSemantics.<Entity>getToOne(entity, BUNDLE_PARAM), value))) : result);
  }
}
