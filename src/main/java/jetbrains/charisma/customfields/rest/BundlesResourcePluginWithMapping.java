package jetbrains.charisma.customfields.rest;

import jetbrains.youtrack.gaprest.db.DatabaseEntity;
import kotlin.Pair;
import kotlinx.dnq.XdEntityType;

/**
 * A kind of bundles served under admin/customFieldSettings/bundles/{getPath()} (enum, state, version, ...):
 * getBundleMapping() maps the Xd bundle type to its REST class, doGetResource() makes the resource of the bundles.
 * A Java interface: Kotlin implementations override the getters, Kotlin callers read bundleMapping and path.
 */
public interface BundlesResourcePluginWithMapping {
  Pair<XdEntityType<?>, Class<? extends DatabaseEntity>> getBundleMapping();

  Object doGetResource();

  String getPath();
}
