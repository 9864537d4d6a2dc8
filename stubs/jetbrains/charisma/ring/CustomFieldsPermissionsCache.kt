// Stand-in for the host's Hub permission cache of custom fields (bean "customFieldsPermissionsCache"): a plain
// cache over the same users and groups as the server's own rules; it is ready only when Hub is switched on.
package jetbrains.charisma.ring

import jetbrains.charisma.customfields.security.HubCustomFieldsSecurity
import jetbrains.charisma.customfields.security.XdCustomFieldSecurity
import jetbrains.charisma.customfields.security.YouTrackCustomFieldsSecurity
import jetbrains.youtrack.config.ringConfig
import org.springframework.stereotype.Component

@Component("customFieldsPermissionsCache")
class CustomFieldsPermissionsCache : HubCustomFieldsSecurity, XdCustomFieldSecurity by YouTrackCustomFieldsSecurity() {
    override val initComplete: Boolean get() = ringConfig.isEnabled
    override fun invalidate() {}
    override fun waitForPermissionCacheRecalculation() {}
}
