/*
 * Serves state bundles under the "state" path. It pairs the persistent XdStatesBundle type with
 * the StateBundle REST class so that the base plugin can map between them.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.complex.common.BaseBundlesResourcePluginWithMapping
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntityType

open class StateBundleResourcePlugin : BaseBundlesResourcePluginWithMapping() {
    override fun getPath() = "state"

    override fun getBundleMapping(): Pair<XdEntityType<*>, Class<out DatabaseEntity>> = XdStatesBundle to StateBundle::class.java
}
