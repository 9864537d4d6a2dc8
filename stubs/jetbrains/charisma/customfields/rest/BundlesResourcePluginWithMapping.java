// Stand-in for the host's plug-in point for bundle REST resources (jetbrains.charisma.customfields.rest): each
// bundle kind gives the path under admin/customFieldSettings/bundles, the Xd type with the REST class that wraps
// its entities, and the resource to mount there. A Java interface: Kotlin implementations override getPath() etc.
package jetbrains.charisma.customfields.rest;

import jetbrains.youtrack.gaprest.db.DatabaseEntity;
import kotlin.Pair;
import kotlinx.dnq.XdEntityType;

public interface BundlesResourcePluginWithMapping {
  /** The path segment of the bundle kind, e.g. "enum". */
  String getPath();

  /** The Xd type of the bundles and the REST class that wraps them. */
  Pair<XdEntityType<?>, Class<? extends DatabaseEntity>> getBundleMapping();

  /** The resource mounted at the path. */
  Object doGetResource();
}
