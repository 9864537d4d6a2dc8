/*
 * Registers version bundles under the path "version". It maps the persistent
 * XdProjectVersionsBundle type to the VersionBundle resource class so the base plugin can serve
 * them.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.complex.common.BaseBundlesResourcePluginWithMapping
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntityType

open class VersionBundleResourcePlugin : BaseBundlesResourcePluginWithMapping() {
    override fun getPath(): String = "version"

    override fun getBundleMapping(): Pair<XdEntityType<*>, Class<out DatabaseEntity>> = XdProjectVersionsBundle to VersionBundle::class.java
}
