/*
 * Checks, by name, that a bundle exists and that its read-accessibility check passes. It returns
 * normally in that case and otherwise throws ForbiddenException naming the bundle.
 */
package jetbrains.charisma.customfields.complex.common;

import com.jetbrains.teamsys.dnq.database.EntityOperations;

import jetbrains.charisma.persistence.customfields.BundleImpl;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.mps.webr.rpc.rest.provider.exception.ForbiddenException;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class RequireBundleIsAccessibleSecurityConstraint {
  public RequireBundleIsAccessibleSecurityConstraint() {
  }

  public static void check(String bundleName) {
    // Takes the first Bundle whose name equals bundleName, so when several bundles share that name
    // only this one is checked.
    Entity bundle = QueryOperations.getFirst(QueryOperations.query(null, "Bundle", new PropertyEqual("name", bundleName)));
    if (!(EntityOperations.equals(bundle, null)) && ((BundleImpl) DnqUtils.getPersistentClassInstance(bundle, "Bundle")).isReadAccessible(bundle)) {
      return;
    }
    // Also thrown when no bundle has the name, so callers get the same error for an unknown bundle
    // as for a denied one.
    throw new ForbiddenException("You have no permissions for bundle [ " + bundleName + " ]");
  }
}
