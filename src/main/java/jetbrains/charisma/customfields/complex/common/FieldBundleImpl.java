/*
 * Bundle logic whose elements are the entities on the bundle's "children" link. getElements
 * returns them as the link yields them, getSorted copies them into an ordered list and
 * getHighestOrdinal scans them. New elements are made by the XdFieldBundle wrapper, and
 * findOrCreateElement uses that creation only when a name scan finds nothing. run registers the
 * instance that the static constructors fetch.
 */
package jetbrains.charisma.customfields.complex.common;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle;
import jetbrains.charisma.persistence.customfields.BundleImpl;
import jetbrains.exodus.entitystore.Entity;
import kotlinx.dnq.EntitiesKt;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class FieldBundleImpl<T extends Entity> extends BundleImpl<T> {
  private static String __ENTITY_TYPE__ = "FieldBundle";

  public static Entity constructor(String name) {
    return DnqUtils.<FieldBundleImpl>getPersistentClassInstance(null, __ENTITY_TYPE__)._constructor(name, __ENTITY_TYPE__);
  }

  public static Entity constructor() {
    return DnqUtils.<FieldBundleImpl>getPersistentClassInstance(null, __ENTITY_TYPE__)._constructor(__ENTITY_TYPE__);
  }

  public void run() {
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  protected Entity _constructor(final String name, final String _entityType_) {
    Entity entity = super._constructor(name, _entityType_);
    return entity;
  }

  protected Entity _constructor(final String _entityType_) {
    Entity entity = super._constructor(_entityType_);
    return entity;
  }

  /**
   * The elements of the bundle in the bundle's order (by ordinal, then by name).
   */
  public Iterable<Entity> getSorted(final Entity bundle) {
    // The elements are copied into a list so that they can be sorted in memory.
    List<Entity> result = new ArrayList<Entity>();
    for (Entity it : AssociationSemantics.getToMany(bundle, "children")) {
      result.add(it);
    }
    // A missing ordinal counts as 0 and a missing name as "", so ordinals (1,"B"), (0,"Z"),
    // (1,"A") sort as Z, A, B.
    result.sort(Comparator.<Entity, Integer>comparing(it -> PrimitiveAssociationSemantics.get(it, "ordinal", Integer.class, 0))
        .thenComparing(it -> PrimitiveAssociationSemantics.get(it, "name", String.class, "")));
    return result;
  }

  /**
   * The values of the bundle.
   */
  public Iterable<Entity> getElements(final Entity bundle) {
    return AssociationSemantics.getToMany(bundle, "children");
  }

  /**
   * The highest ordinal of the values of the bundle, -1 for an empty bundle.
   */
  public int getHighestOrdinal(final Entity bundle) {
    // Starting at -1 makes an empty bundle return -1; ordinals 2 and 5 give 5, and an element
    // without an ordinal counts as 0.
    int result = -1;
    for (Entity it : getElements(bundle)) {
      result = Math.max(result, PrimitiveAssociationSemantics.get(it, "ordinal", Integer.class, 0));
    }
    return result;
  }

  /**
   * A new value of the bundle, after the other values.
   */
  public Entity createElement(final String name, final Entity bundle) {
    // The entity is wrapped as its XdFieldBundle so the element is created by the wrapper's own
    // logic.
    XdFieldBundle<?> xdBundle = EntitiesKt.toXd(bundle);
    return xdBundle.createElement(name).getEntity();
  }

  /**
   * The value of the bundle with the name; created when the bundle has none.
   */
  public Entity findOrCreateElement(final String name, final Entity bundle) {
    for (Entity it : getElements(bundle)) {
      // The match is case-sensitive and the first match wins; name must not be null, since
      // name.equals is called on it.
      if (name.equals(PrimitiveAssociationSemantics.get(it, "name", String.class, null))) {
        return it;
      }
    }
    return createElement(name, bundle);
  }
}
