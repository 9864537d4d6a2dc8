/*
 * Handles "BuildsBundle" entities, the containers that hold builds. createElement adds a new build
 * whose ordinal is one past the bundle's highest, and findOrCreateElement reuses a build with the
 * same name in this bundle through BuildImpl.findOrCreate. As in BuildImpl, the static
 * constructors delegate to the instance that run() registered under "BuildsBundle", and
 * findOrCreate matches bundles by name only when asked to.
 */
package jetbrains.charisma.customfields.complex.build;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl;

import java.util.Set;

import jetbrains.charisma.customfields.complex.common.FieldBundleImpl;
import jetbrains.exodus.database.TransientEntityStore;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import org.jetbrains.annotations.NotNull;

public class BuildsBundleImpl extends FieldBundleImpl<Entity> {

  private static String __ENTITY_TYPE__ = "BuildsBundle";

  public void run() {
    DnqUtils.<BuildsBundleImpl>setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  protected Entity _constructor(String entityType) {
    Entity entity = super._constructor(entityType);
    return entity;
  }

  protected Entity _constructor(String name, String entityType) {
    Entity entity = super._constructor(entityType);
    // Sets only the name; the other bundle properties are left to the inherited constructor.
    PrimitiveAssociationSemantics.set(entity, "name", name, String.class);
    return entity;
  }
  public Iterable<Entity> getElements(Entity entity) {
    return super.getElements(entity);
  }
  public Entity createElement(String name, Entity entity) {
    // The ordinal is the highest ordinal plus one, for example 4 gives 5; names are not checked
    // for duplicates on this path.
    return BuildImpl.constructor(getHighestOrdinal(entity) + 1, name, entity);
  }
  public Entity findOrCreateElement(String name, Entity entity) {
    // Matches on name and bundle only, so a build with the same name in another bundle is not
    // reused; the computed ordinal applies only if a new build is created.
    return BuildImpl.findOrCreate(getHighestOrdinal(entity) + 1, name, entity, new String[]{"name", "bundle"});
  }

  public static Entity constructor() {
    return ((BuildsBundleImpl) DnqUtils.<BuildsBundleImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(__ENTITY_TYPE__);
  }

  public static Entity constructor(String name) {
    return ((BuildsBundleImpl) DnqUtils.<BuildsBundleImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(name, __ENTITY_TYPE__);
  }


  /**
   * The creator filters existing bundles by name only when "name" is in queriedParams, and always
   * sets the name on a newly created bundle.
   */
  protected static DnqUtils.QueryingEntityCreator getEntityCreator(String entityType, final String name, final Set<String> queriedParams) {
    final DnqUtils.QueryingEntityCreator parent = DnqUtils.getEntityCreator(entityType, queriedParams);
    final String capturedName = name;
    return new DnqUtils.QueryingEntityCreator(entityType) {
      public Iterable<Entity> query() {
        Iterable<Entity> result = parent.query();
        if (queriedParams.contains("name")) {
          result = QueryOperations.query(result, "BuildsBundle", new PropertyEqual("name", capturedName));
        }
        return result;
      }

      public void created(@NotNull Entity entity) {
        parent.created(entity);
        PrimitiveAssociationSemantics.set(entity, "name", capturedName, String.class);
      }
    };
  }
  /**
   * With queriedParams {"name"}, an existing bundle with that name is matched; with an empty array
   * the name does not narrow the query.
   */
  public static Entity findOrCreate(String name, String[] queriedParams) {
    return jetbrains.charisma.customfields.complex.build.BuildsBundleImpl.getEntityCreator(__ENTITY_TYPE__, name, BasePersistentClassImpl.buildSet(queriedParams)).create(ServiceLocator.<TransientEntityStore>getBean("transientEntityStore"));
  }
}
