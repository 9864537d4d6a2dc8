/*
 * Produces the ordered list of values that a version custom field offers. Each single helper
 * filters ProjectVersion entities with a query and sorts them by ordinal. The combined helpers
 * concatenate an unreleased part and a released part, one order or the other.
 * getPossibleValuesForVersionField chooses that order through CheatPredefinedVersions and feeds
 * both parts from the field's bundle.
 */
package jetbrains.charisma.customfields.complex.version;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;

import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.And;
import jetbrains.exodus.query.Or;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.exodus.query.SortByProperty;
import jetbrains.exodus.query.UnaryNot;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class VersionsUtil {

  private VersionsUtil() {
  }

  public static Iterable<Entity> getPossibleValuesForVersionField(final Entity customField) {
    Entity versionsBundle = DnqUtils.cast(AssociationSemantics.getToOne(customField, "bundle"), "ProjectVersionsBundle");
    if (CheatPredefinedVersions.showReleasedVersionsFirst(customField)) {
      // The same element sequence is passed twice because each half applies its own filter;
      // archived versions are excluded from both halves.
      return getReleasedThenUnreleased(((ProjectVersionsBundleImpl) DnqUtils.getPersistentClassInstance(versionsBundle, "ProjectVersionsBundle")).getElements(versionsBundle), ((ProjectVersionsBundleImpl) DnqUtils.getPersistentClassInstance(versionsBundle, "ProjectVersionsBundle")).getElements(versionsBundle));
    } else {
      return getUnreleasedThenReleased(((ProjectVersionsBundleImpl) DnqUtils.getPersistentClassInstance(versionsBundle, "ProjectVersionsBundle")).getElements(versionsBundle), ((ProjectVersionsBundleImpl) DnqUtils.getPersistentClassInstance(versionsBundle, "ProjectVersionsBundle")).getElements(versionsBundle));
    }
  }

  public static Iterable<Entity> getUnreleasedVersionsNatural(Iterable<Entity> source) {
    // Keeps versions that are neither archived nor released, in ascending ordinal order:
    // unreleased ordinals 5 and 3 come out as 3, 5.
    return QueryOperations.query(QueryOperations.query(source, "ProjectVersion", new UnaryNot(new Or(new PropertyEqual("archived", Boolean.TRUE), new PropertyEqual("released", Boolean.TRUE)))), "ProjectVersion", new SortByProperty(null, "ordinal", true));
  }

  public static Iterable<Entity> getReleasedVersionsNatural(Iterable<Entity> source) {
    // Keeps released, unarchived versions with the highest ordinal first: released ordinals 1 and
    // 2 come out as 2, 1.
    return QueryOperations.query(QueryOperations.query(source, "ProjectVersion", new And(new PropertyEqual("released", Boolean.TRUE), new UnaryNot(new PropertyEqual("archived", Boolean.TRUE)))), "ProjectVersion", new SortByProperty(null, "ordinal", false));
  }

  public static Iterable<Entity> getUnreleasedThenReleased(Iterable<Entity> unreleasedSource, Iterable<Entity> releasedSource) {
    // Example: if ordinals 1 and 2 are released, 3 is unreleased and 4 is archived, this gives 3,
    // 2, 1, and getReleasedThenUnreleased gives 2, 1, 3.
    return QueryOperations.concat(getUnreleasedVersionsNatural(unreleasedSource), getReleasedVersionsNatural(releasedSource));
  }

  public static Iterable<Entity> getReleasedThenUnreleased(Iterable<Entity> releasedSource, Iterable<Entity> unreleasedSource) {
    return QueryOperations.concat(getReleasedVersionsNatural(releasedSource), getUnreleasedVersionsNatural(unreleasedSource));
  }

}
