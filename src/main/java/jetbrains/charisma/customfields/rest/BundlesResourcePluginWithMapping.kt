package jetbrains.charisma.customfields.rest

import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntityType

/**
 * A kind of bundles served under admin/customFieldSettings/bundles/[getPath] (enum, state, version, ...):
 * [bundleMapping] maps the Xd bundle type to its REST class, [doGetResource] makes the resource of the bundles.
 */
interface BundlesResourcePluginWithMapping {
    val bundleMapping: Pair<XdEntityType<*>, Class<out DatabaseEntity>>

    fun doGetResource(): Any

    fun getPath(): String
}
