package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.complex.common.BaseBundlesResourcePluginWithMapping
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntityType

open class UserBundleResourcePlugin : BaseBundlesResourcePluginWithMapping() {
    override fun getPath(): String {
        return "user"
    }

    override val bundleMapping: Pair<XdEntityType<*>, Class<out DatabaseEntity>>
        get() = XdUsersBundle to UserBundle::class.java

}
