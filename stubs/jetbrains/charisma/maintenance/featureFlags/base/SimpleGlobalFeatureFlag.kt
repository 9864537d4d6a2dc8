// Stand-in for the host's feature flags (jetbrains.charisma.maintenance.featureFlags.base): a server-wide switch
// with an id and a default state.
package jetbrains.charisma.maintenance.featureFlags.base

abstract class SimpleGlobalFeatureFlag(val id: String, private val enabledByDefault: Boolean) {
    var canBeSwitchedOff = false
    var isInternal = true

    @Volatile
    private var enabled: Boolean? = null

    abstract fun getDisplayedName(): String

    abstract fun getDescription(): String

    fun isEnabled(): Boolean = enabled ?: enabledByDefault

    fun setEnabled(value: Boolean) {
        check(value || canBeSwitchedOff) { "Feature flag $id cannot be switched off" }
        enabled = value
    }
}
