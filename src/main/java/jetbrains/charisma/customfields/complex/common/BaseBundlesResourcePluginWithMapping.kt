/*
 * Builds the bundles REST resource from the plugin's bundleMapping pair, whose first element must
 * be an XdEntityType or the cast fails.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.rest.BundlesResourcePluginWithMapping
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import kotlinx.dnq.XdEntityType

abstract class BaseBundlesResourcePluginWithMapping : BundlesResourcePluginWithMapping {
    override fun doGetResource(): Any = BundlesResource(SimpleTypeMapping(bundleMapping.first as XdEntityType<*>, bundleMapping.second))
}
