/*
 * Handles "EnumFieldsBundle" entities, the containers that hold enum values. createElement appends
 * an EnumField whose ordinal is one past the bundle's highest. findOrCreateElement first scans the
 * bundle's elements in memory for one whose localizedName equals the given name, and only if none
 * matches does it defer to the inherited behaviour. The static constructors and findOrCreate
 * follow the same registered-instance and querying-creator pattern as the build bundle, matching
 * bundles by name when asked.
 */
package jetbrains.charisma.customfields.complex.enumeration;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.Set;

import jetbrains.charisma.customfields.complex.common.FieldBundleImpl;
import jetbrains.exodus.database.TransientEntityStore;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.mps.internal.collections.runtime.IWhereFilter;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import org.jetbrains.annotations.NotNull;

public class EnumFieldsBundleImpl extends FieldBundleImpl<Entity> {

  private static String __ENTITY_TYPE__ = "EnumFieldsBundle";

  public void run() {
    DnqUtils.<EnumFieldsBundleImpl>setPersistentClassInstance(__ENTITY_TYPE__, this);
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
  public Iterable<Entity> getElements(Entity entity) {
    return super.getElements(entity);
  }
  public Entity createElement(String name, Entity entity) {
    // For example, a highest ordinal of 2 gives the new value ordinal 3; this path does not check
    // for an existing value with the same name.
    return EnumFieldImpl.constructor(getHighestOrdinal(entity) + 1, name, entity);
  }
  public Entity findOrCreateElement(final String name, Entity entity) {
    // Looks up the handler registered for this bundle entity and lists elements through it.
    final EnumFieldsBundleImpl bundle = ((EnumFieldsBundleImpl) DnqUtils.<EnumFieldsBundleImpl>getPersistentClassInstance(entity, "EnumFieldsBundle"));
    Entity existing = QueryOperations.getFirst(Sequence.fromIterable(bundle.getElements(entity)).where(new IWhereFilter<Entity>() {
      public boolean accept(Entity it) {
        // Compares each element's localizedName, read as LocalizableField, with the requested
        // name; through areEqual a null localizedName matches only a null name.
        return EnumFieldsBundleImpl.areEqual(PrimitiveAssociationSemantics.get(DnqUtils.<Entity>cast(it, "LocalizableField"), "localizedName", String.class, null), name);
      }
    }));
    // The first matching element is returned, so when duplicates exist the earlier one in element
    // order wins.
    if (!(EntityOperations.equals(existing, null))) {
      return existing;
    }
    // Reached only when no element's localizedName matched.
    return super.findOrCreateElement(name, entity);
  }

  public static Entity constructor() {
    return ((EnumFieldsBundleImpl) DnqUtils.<EnumFieldsBundleImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(__ENTITY_TYPE__);
  }

  public static Entity constructor(String name) {
    return ((EnumFieldsBundleImpl) DnqUtils.<EnumFieldsBundleImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(name, __ENTITY_TYPE__);
  }


  /**
   * The creator narrows existing bundles by name only when "name" is in queriedParams, and always
   * sets the name on a bundle it creates.
   */
  protected static DnqUtils.QueryingEntityCreator getEntityCreator(String entityType, final String name, final Set<String> queriedParams) {
    final DnqUtils.QueryingEntityCreator parent = DnqUtils.getEntityCreator(entityType, queriedParams);
    final String capturedName = name;
    return new DnqUtils.QueryingEntityCreator(entityType) {
      public Iterable<Entity> query() {
        Iterable<Entity> result = parent.query();
        if (queriedParams.contains("name")) {
          result = QueryOperations.query(result, "EnumFieldsBundle", new PropertyEqual("name", capturedName));
        }
        return result;
      }

      public void created(@NotNull Entity entity) {
        parent.created(entity);
        PrimitiveAssociationSemantics.set(entity, "name", capturedName, String.class);
      }
    };
  }
  public static Entity findOrCreate(String name, String[] queriedParams) {
    return jetbrains.charisma.customfields.complex.enumeration.EnumFieldsBundleImpl.getEntityCreator(__ENTITY_TYPE__, name, BasePersistentClassImpl.buildSet(queriedParams)).create(ServiceLocator.<TransientEntityStore>getBean("transientEntityStore"));
  }

  private static boolean areEqual(Object first, Object second) {
    // Null-safe equality: areEqual(null, null) is true, areEqual(null, "x") is false, and
    // otherwise String.equals decides.
    return first != null ? first.equals(second) : first == second;
  }
}
