package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.complex.common.BundlesResource
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.customfields.rest.BundlesResourcePluginWithMapping
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping

import kotlinx.dnq.XdEntityType

open class OwnedBundleResourcePlugin : BundlesResourcePluginWithMapping {
    override fun doGetResource(): Any = BundlesResource(SimpleTypeMapping(XdOwnedFieldBundle, OwnedBundle::class.java))

    override fun getPath(): String = "ownedField"

    override val bundleMapping: Pair<XdEntityType<*>, Class<out DatabaseEntity>>
        get() = XdOwnedFieldBundle to OwnedBundle::class.java
}
