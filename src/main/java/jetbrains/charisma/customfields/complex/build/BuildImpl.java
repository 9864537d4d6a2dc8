/*
 * Defines how "Build" entities are created, copied and found-or-created. The static constructor
 * methods fetch the BuildImpl instance that run() registered under "Build" and delegate to its
 * protected _constructor overloads, so run() must have been called before any of them. The full
 * constructor links a new build to its parent bundle and sets its name, ordinal and a null
 * description. findOrCreate builds a querying creator that narrows existing builds by the
 * parameters the caller names and, when it makes a new one, sets the same four values as the full
 * constructor.
 */
package jetbrains.charisma.customfields.complex.build;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl;

import java.util.Set;

import jetbrains.charisma.customfields.complex.common.FieldImpl;
import jetbrains.exodus.database.TransientEntityStore;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.LinkEqual;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import org.jetbrains.annotations.NotNull;

public class BuildImpl extends FieldImpl {

  /**
   * Entity type key used both to register this instance in run() and to look it up in every static
   * constructor.
   */
  private static String __ENTITY_TYPE__ = "Build";

  public void run() {
    // Registers this instance as the handler for "Build"; each static constructor retrieves it by
    // the same key, so they depend on this call having run.
    DnqUtils.<FieldImpl>setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  protected Entity _constructor(int ord, String name, Entity parent, String entityType) {
    Entity entity = super._constructor(entityType);
    // Adds the build to the parent's "children" and sets its reverse "bundle" link, so each build
    // belongs to one bundle.
    UndirectedAssociationSemantics.setManyToOne(parent, "children", "bundle", entity);
    PrimitiveAssociationSemantics.set(entity, "name", name, String.class);
    PrimitiveAssociationSemantics.set(entity, "ordinal", ord, Integer.class);
    // Description always starts as null here; only copyProperties or later writes change it.
    PrimitiveAssociationSemantics.set(entity, "description", null, String.class);
    return entity;
  }

  protected Entity _constructor(String entityType) {
    Entity entity = super._constructor(entityType);
    return entity;
  }

  protected Entity _constructor(Entity bundle, String entityType) {
    Entity entity = super._constructor(bundle, entityType);
    return entity;
  }

  public Entity createCopy(Entity bundle, Entity entity) {
    // Makes a fresh build in the target bundle (cast to BuildsBundle) with no name or ordinal,
    // then fills it from the source through the handler registered for the new entity.
    Entity result = BuildImpl.constructor(DnqUtils.<Entity>cast(bundle, "BuildsBundle"));
    ((BuildImpl) DnqUtils.<FieldImpl>getPersistentClassInstance(result, "Build")).copyProperties(entity, result);
    return result;
  }

  public void copyProperties(Entity from, Entity entity) {
    super.copyProperties(from, entity);
    // After the inherited properties, assembleDate is read from the source (cast to Build) and
    // written to the copy, so the copy keeps the source's assembly date.
    PrimitiveAssociationSemantics.set(entity, "assembleDate", (Long) PrimitiveAssociationSemantics.get(DnqUtils.<Entity>cast(from, "Build"), "assembleDate", null));
  }

  public static Entity constructor(int ord, String name, Entity parent) {
    return ((BuildImpl) DnqUtils.<FieldImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(ord, name, parent, __ENTITY_TYPE__);
  }

  public static Entity constructor() {
    return ((BuildImpl) DnqUtils.<FieldImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(__ENTITY_TYPE__);
  }

  protected static Entity constructor(Entity bundle) {
    return ((BuildImpl) DnqUtils.<FieldImpl>getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(bundle, __ENTITY_TYPE__);
  }

  public static String getFieldType() {
    return "Build.fieldType";
  }


  /**
   * Wraps the base creator for entityType. query() narrows the base result only by the parameters
   * named in queriedParams, and created() fills in a new entity. The values are captured so both
   * callbacks see the same bundle, name and ordinal.
   */
  protected static DnqUtils.QueryingEntityCreator getEntityCreator(String entityType, final int ord, final String name, final Entity bundle, final Set<String> queriedParams) {
    final DnqUtils.QueryingEntityCreator parent = DnqUtils.getEntityCreator(entityType, queriedParams);
    final Entity capturedBundle = bundle;
    final String capturedName = name;
    final int capturedOrdinal = ord;
    // The description used for matching and creation is always null, so a "description" query
    // compares against null.
    final String capturedDescription = null;
    return new DnqUtils.QueryingEntityCreator(entityType) {
      public Iterable<Entity> query() {
        Iterable<Entity> result = parent.query();
        // Each filter is applied only if its key is in queriedParams; for example
        // {"name","bundle"} ignores ordinal when looking for an existing build.
        if (queriedParams.contains("bundle")) {
          result = QueryOperations.query(result, "Build", new LinkEqual("bundle", capturedBundle));
        }
        if (queriedParams.contains("name")) {
          result = QueryOperations.query(result, "Build", new PropertyEqual("name", capturedName));
        }
        if (queriedParams.contains("ordinal")) {
          result = QueryOperations.query(result, "Build", new PropertyEqual("ordinal", capturedOrdinal));
        }
        if (queriedParams.contains("description")) {
          result = QueryOperations.query(result, "Build", new PropertyEqual("description", capturedDescription));
        }
        return result;
      }

      // All four values are set on a new entity whatever queriedParams holds, so a created build
      // is complete even if it was matched only by name.
      public void created(@NotNull Entity entity) {
        parent.created(entity);
        UndirectedAssociationSemantics.setManyToOne(capturedBundle, "children", "bundle", entity);
        PrimitiveAssociationSemantics.set(entity, "name", capturedName, String.class);
        PrimitiveAssociationSemantics.set(entity, "ordinal", capturedOrdinal, Integer.class);
        PrimitiveAssociationSemantics.set(entity, "description", capturedDescription, String.class);
      }
    };
  }
  public static Entity findOrCreate(int ord, String name, Entity parent, String[] queriedParams) {
    // Runs the querying creator against the transient entity store; queriedParams is turned into a
    // set first, and ord only matters if a new build is created.
    return jetbrains.charisma.customfields.complex.build.BuildImpl.getEntityCreator(__ENTITY_TYPE__, ord, name, parent, BasePersistentClassImpl.buildSet(queriedParams)).create(ServiceLocator.<TransientEntityStore>getBean("transientEntityStore"));
  }
}
