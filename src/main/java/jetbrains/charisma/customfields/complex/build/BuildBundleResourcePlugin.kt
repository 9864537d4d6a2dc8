/*
 * Registers build bundles under the 'build' path, mapping the persistent builds bundle type to the
 * BuildBundle REST class so the generic bundle plugin can serve them.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.complex.common.BaseBundlesResourcePluginWithMapping
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntityType

open class BuildBundleResourcePlugin : BaseBundlesResourcePluginWithMapping() {

  override fun getPath() = "build"

  override fun getBundleMapping(): Pair<XdEntityType<*>, Class<out DatabaseEntity>> = XdBuildsBundle to BuildBundle::class.java
}
