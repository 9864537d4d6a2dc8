/*
 * Resource plugin that serves enum bundles under the "enum" path, mapping the stored
 * XdEnumFieldsBundle type to the EnumBundle resource class.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.complex.common.BaseBundlesResourcePluginWithMapping
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlinx.dnq.XdEntityType

open class EnumBundleResourcePlugin : BaseBundlesResourcePluginWithMapping() {
    override fun getPath(): String = "enum"

    override fun getBundleMapping(): Pair<XdEntityType<*>, Class<out DatabaseEntity>> = XdEnumFieldsBundle to EnumBundle::class.java

}
