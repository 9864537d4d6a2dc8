// Stand-in for the host's Hub (Ring) settings (jetbrains.youtrack.config): whether the server works with a Hub
// service; switched by the system property "hub.enabled", off by default.
package jetbrains.youtrack.config

class RingConfig {
    val isEnabled: Boolean get() = java.lang.Boolean.getBoolean(HUB_ENABLED_PROPERTY)

    companion object {
        const val HUB_ENABLED_PROPERTY = "hub.enabled"
    }
}

val ringConfig = RingConfig()
