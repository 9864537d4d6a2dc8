/*
 * Persistence logic for a bundle element that has a localizedName besides its name. The flush
 * trigger runs the base name checks, then trims a changed localizedName and, when it is non-empty,
 * checks it and requires it to differ from both the name and the localizedName of every other
 * element in the bundle. A changed name must likewise differ from every other element's
 * localizedName. Each duplicate is logged at error level before the constraint exception is
 * thrown. findByLocalizedName serves the string lookup in BundleProjectCustomFieldImpl, and
 * copyProperties adds localizedName to the copied properties.
 */
package jetbrains.charisma.customfields.complex.common;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField;
import jetbrains.charisma.persistent.Constraints;
import jetbrains.exodus.database.TransientEntity;
import jetbrains.exodus.database.exceptions.ConstraintsValidationException;
import jetbrains.exodus.database.exceptions.UserConstraintValidationException;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.And;
import jetbrains.exodus.query.LinkEqual;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.mps.internal.collections.runtime.IWhereFilter;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import kotlinx.dnq.EntitiesKt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalizableFieldImpl extends FieldImpl {
  private static String __ENTITY_TYPE__ = "LocalizableField";
  protected static Log log = LogFactory.getLog(LocalizableFieldImpl.class);

  public static Entity constructor() {
    return DnqUtils.<LocalizableFieldImpl>getPersistentClassInstance(null, __ENTITY_TYPE__)._constructor(__ENTITY_TYPE__);
  }

  /**
   * Queries all LocalizableField entities whose bundle is the given one and whose localizedName
   * equals the value exactly.
   */
  static Iterable<Entity> findByLocalizedName(final Entity bundle, String value) {
    return QueryOperations.query(null, "LocalizableField", new And(new LinkEqual("bundle", bundle), new PropertyEqual("localizedName", value)));
  }

  public static String trimOrNull(final String str) {
    return (str == null ? null : str.trim());
  }

  public void run() {
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  protected Entity _constructor(final String _entityType_) {
    Entity entity = super._constructor(_entityType_);
    return entity;
  }

  @Override
  public void executeBeforeFlushTrigger(final Entity entity) {
    // The base checks run first, so the name is already trimmed when the checks below compare
    // against it.
    super.executeBeforeFlushTrigger(entity);
    if (EntityOperations.hasChanges((TransientEntity)entity, "localizedName")) {
      // A blank localizedName trims to "", which the check below lets through unchecked.
      PrimitiveAssociationSemantics.<String>set(entity, "localizedName", LocalizableFieldImpl.trimOrNull(PrimitiveAssociationSemantics.<String>get(entity, "localizedName", String.class, null)), String.class);

      // An empty or null localized name is allowed and not tested for uniqueness.
      if (LocalizableFieldImpl.isNotEmpty(PrimitiveAssociationSemantics.<String>get(entity, "localizedName", String.class, null))) {
        String entityName = ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("LocalizableField.Localized_Name", new Object[]{});
        Constraints.assertNoBadChars(entity, "localizedName", entityName, "</>");
        Constraints.assertNameIsOk(entity, "localizedName", entityName, new String[]{".."});
        if (!(EntityOperations.equals(AssociationSemantics.<Entity>getToOne(entity, "bundle"), null))) {
          // Other children whose name or localizedName equals this localizedName: if A is named
          // "Open", giving B the localized name "Open" fails.
          if (!(QueryOperations.isEmpty(QueryOperations.exclude(Sequence.fromIterable(AssociationSemantics.<Entity>getToMany(AssociationSemantics.<Entity>getToOne(entity, "bundle"), "children")).where(new IWhereFilter<Entity>() {
            public boolean accept(Entity it) {
              return LocalizableFieldImpl.equalsOrBothNull(PrimitiveAssociationSemantics.<String>get(it, "name", String.class, null), PrimitiveAssociationSemantics.<String>get(entity, "localizedName", String.class, null)) || LocalizableFieldImpl.equalsOrBothNull(PrimitiveAssociationSemantics.<String>get(DnqUtils.<Entity>cast(it, "LocalizableField"), "localizedName", String.class, null), PrimitiveAssociationSemantics.<String>get(entity, "localizedName", String.class, null));
            }
          }), QueryOperations.<Entity>singleton(entity))))) {
            if (log.isErrorEnabled()) {
              // The log line records id, name and localizedName before the exception is thrown.
              log.error("Found duplication in names for LocalizableField " + entity.getId().toString() + " value: " + PrimitiveAssociationSemantics.<String>get(entity, "name", String.class, null) + " localized: " + PrimitiveAssociationSemantics.<String>get(entity, "localizedName", String.class, null));
            }
            throw (EntityOperations.isRemoved(entity) ? new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("LocalizableField.Localized_name_should_be_empty_or_unique", new Object[]{}))) : new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("LocalizableField.Localized_name_should_be_empty_or_unique", new Object[]{}), (TransientEntity)entity)));
          }
        }
      }
    }
    // Name-to-name uniqueness is already enforced in FieldImpl; this adds that a new name must not
    // equal another element's localizedName.
    if (EntityOperations.hasChanges((TransientEntity)entity, "name")) {
      if (!(EntityOperations.equals(AssociationSemantics.<Entity>getToOne(entity, "bundle"), null))) {
        if (!(QueryOperations.isEmpty(QueryOperations.exclude(Sequence.fromIterable(AssociationSemantics.<Entity>getToMany(AssociationSemantics.<Entity>getToOne(entity, "bundle"), "children")).where(new IWhereFilter<Entity>() {
          public boolean accept(Entity it) {
            // If B has localizedName "Done", renaming A to "Done" fails here.
            return LocalizableFieldImpl.equalsOrBothNull(PrimitiveAssociationSemantics.<String>get(DnqUtils.<Entity>cast(it, "LocalizableField"), "localizedName", String.class, null), PrimitiveAssociationSemantics.<String>get(entity, "name", String.class, null));
          }
        }), QueryOperations.<Entity>singleton(entity))))) {
          if (log.isErrorEnabled()) {
            log.error("Found duplication in names for LocalizableField " + entity.getId().toString() + " value: " + PrimitiveAssociationSemantics.<String>get(entity, "name", String.class, null) + " localized: " + PrimitiveAssociationSemantics.<String>get(entity, "localizedName", String.class, null));
          }
          throw (EntityOperations.isRemoved(entity) ? new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("LocalizableField.Name_of_one_field_value_cannot_be_equal_to_localizedName_of_another_field_value_in_the_same_bundle", new Object[]{}))) : new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("LocalizableField.Name_of_one_field_value_cannot_be_equal_to_localizedName_of_another_field_value_in_the_same_bundle", new Object[]{}), (TransientEntity)entity)));
        }
      }
    }
  }

  private static boolean equalsOrBothNull(final Object field1, final Object field2) {
    // null and null are equal, and null against "x" is not.
    return (field1 != null ? field1.equals(field2) : field1 == field2);
  }

  public static boolean isNotEmpty(final String str) {
    return str != null && str.length() > 0;
  }

  @Override
  public void copyProperties(final Entity from, final Entity entity) {
    super.copyProperties(from, entity);
    // localizedName is copied after the five base properties.
    PrimitiveAssociationSemantics.set(entity, "localizedName", from.getProperty("localizedName"));
  }

  public boolean canBeLocalized(final Entity entity) {
    // The answer comes from the entity's XdLocalizableField wrapper.
    return ((XdLocalizableField) EntitiesKt.toXd(entity)).canBeLocalized();
  }
}
