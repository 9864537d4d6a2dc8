/*
 * Persistent-class logic for ProjectVersionsBundle, a named collection of ProjectVersion entities.
 * New elements are appended by giving them the next ordinal after the bundle's highest. A whole
 * bundle can be copied under a new name, with each version duplicated into it through the version
 * class's createCopy. findOrCreate wraps the generic DNQ entity creator so that the bundle name
 * can act as a lookup key and is also stored on a newly created bundle.
 */
package jetbrains.charisma.customfields.complex.version;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl;

import java.util.Set;

import jetbrains.charisma.customfields.complex.common.FieldBundleImpl;
import jetbrains.exodus.database.TransientEntityStore;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import org.jetbrains.annotations.NotNull;

public class ProjectVersionsBundleImpl extends FieldBundleImpl<Entity> {
  private static String __ENTITY_TYPE__ = "ProjectVersionsBundle";

  public void run() {
    // Registers this instance as the handler that the static constructor methods fetch by type
    // name.
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  protected Entity _constructor(String _entityType_) {
    final Entity thiz = super._constructor(_entityType_);
    return thiz;
  }

  protected Entity _constructor(String name, String _entityType_) {
    final Entity thiz = super._constructor(_entityType_);
    PrimitiveAssociationSemantics.set(thiz, "name", name, String.class);
    return thiz;
  }

  public Entity createCopy(String labelName, Entity bundle) {
    // A new bundle is created under labelName, and the loop fills it with copies of the versions
    // in the given source bundle, which is left unchanged.
    final Entity thiz = this.constructor(labelName);
    for (Entity version : Sequence.fromIterable(this.getElements(bundle))) {
      ((ProjectVersionImpl) DnqUtils.getPersistentClassInstance(version, "ProjectVersion")).createCopy(thiz, version);
    }
    return thiz;
  }

  @Override
  public Iterable<Entity> getElements(Entity bundle) {
    return super.getElements(bundle);
  }

  @Override
  public Entity createElement(String name, Entity bundle) {
    // Ordinals grow from the current maximum: if the highest existing ordinal is 4, the new
    // version gets 5.
    int maxOrdinal = getHighestOrdinal(bundle);
    return ProjectVersionImpl.constructor(maxOrdinal + 1, name, bundle);
  }

  public static Entity constructor() {
    return ((ProjectVersionsBundleImpl) DnqUtils.getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(__ENTITY_TYPE__);
  }

  public static Entity constructor(String name) {
    return ((ProjectVersionsBundleImpl) DnqUtils.getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(name, __ENTITY_TYPE__);
  }

  /**
   * Decorates the parent creator: it adds a name filter to its query and also sets the name when
   * it creates a bundle.
   */
  protected static DnqUtils.QueryingEntityCreator getEntityCreator(final String typeName, final String name, final Set<String> queriedParams) {
    final DnqUtils.QueryingEntityCreator parent = DnqUtils.getEntityCreator(typeName, queriedParams);
    return new DnqUtils.QueryingEntityCreator(typeName) {
      public Iterable<Entity> query() {
        Iterable<Entity> result = parent.query();
        // The name narrows the lookup only when "name" is among the queried parameters; otherwise
        // the lookup is whatever the parent query returns.
        if (queriedParams.contains("name")) {
          result = QueryOperations.query(result, "ProjectVersionsBundle", new PropertyEqual("name", name));
        }
        return result;
      }

      public void created(@NotNull final Entity entityToCreate) {
        parent.created(entityToCreate);
        // The name is set on a created bundle even when it was not used as a query parameter.
        PrimitiveAssociationSemantics.set(entityToCreate, "name", name, String.class);
      }
    };
  }

  public static Entity findOrCreate(String name, String[] queriedParams) {
    // The parameter array is turned into a set for the creator, which then runs against the
    // transientEntityStore bean obtained from the service locator.
    return getEntityCreator(__ENTITY_TYPE__, name, BasePersistentClassImpl.buildSet(queriedParams)).create((TransientEntityStore) ServiceLocator.getBean("transientEntityStore"));
  }
}
