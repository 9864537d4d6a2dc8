/*
 * Persistent-class logic for ProjectVersion entities, which are ordered, named elements of a
 * ProjectVersionsBundle with a release date and a released flag. run registers this instance under
 * the entity type. The static constructor methods then look that instance up and delegate to the
 * matching _constructor, so run must have happened before any of them is called. Copying a version
 * creates a fresh element in the target bundle and then transfers the base field properties plus
 * the version-specific ones.
 */
package jetbrains.charisma.customfields.complex.version;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import jetbrains.charisma.customfields.complex.common.FieldImpl;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class ProjectVersionImpl extends FieldImpl {
  /**
   * Entity type key used both to register this handler and to look it up again in every static
   * constructor.
   */
  private static String __ENTITY_TYPE__ = "ProjectVersion";

  public void run() {
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  protected Entity _constructor(int ord, String name, Entity bundle, String _entityType_) {
    final Entity thiz = super._constructor(bundle, name, ord, null, _entityType_);
    // A version created with an ordinal and a name always starts unreleased, whatever the bundle
    // already holds.
    PrimitiveAssociationSemantics.set(thiz, "released", false, Boolean.class);
    return thiz;
  }

  protected Entity _constructor(String _entityType_) {
    final Entity thiz = super._constructor(_entityType_);
    return thiz;
  }

  protected Entity _constructor(Entity bundle, String _entityType_) {
    final Entity thiz = super._constructor(bundle, _entityType_);
    return thiz;
  }

  @Override
  public Entity createCopy(Entity bundle, Entity version) {
    // The copy is built through the bundle-only constructor, so its ordinal, name and other values
    // come entirely from copyProperties on the next line.
    Entity copy = constructor(DnqUtils.cast(bundle, "ProjectVersionsBundle"));
    ((ProjectVersionImpl) DnqUtils.getPersistentClassInstance(copy, "ProjectVersion")).copyProperties(version, copy);
    return copy;
  }

  @Override
  public void copyProperties(Entity source, Entity dest) {
    // Base properties are copied first, then the release date and released flag, which the
    // superclass does not handle.
    super.copyProperties(source, dest);
    final Entity from = DnqUtils.cast(source, "ProjectVersion");
    PrimitiveAssociationSemantics.set(dest, "releaseDate", ((Long) PrimitiveAssociationSemantics.get(from, "releaseDate", null)));
    PrimitiveAssociationSemantics.set(dest, "released", ((Comparable) PrimitiveAssociationSemantics.get(from, "released", Boolean.class, null)), Boolean.class);
  }

  /**
   * Public entry point used by the bundle when it adds an element, with the ordinal it has already
   * computed.
   */
  public static Entity constructor(int ord, String name, Entity bundle) {
    return ((ProjectVersionImpl) DnqUtils.getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(ord, name, bundle, __ENTITY_TYPE__);
  }

  public static Entity constructor() {
    return ((ProjectVersionImpl) DnqUtils.getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(__ENTITY_TYPE__);
  }

  /**
   * Protected, bundle-only variant used by createCopy before properties are copied over.
   */
  protected static Entity constructor(Entity bundle) {
    return ((ProjectVersionImpl) DnqUtils.getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(bundle, __ENTITY_TYPE__);
  }
}
