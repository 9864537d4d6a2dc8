/*
 * Declares a global feature flag as a Spring bean under a fixed name, passing false to the
 * superclass with its key. Its displayed name and description come from localized strings on each
 * call.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.maintenance.featureFlags.base.SimpleGlobalFeatureFlag
import org.springframework.stereotype.Service

@Service(value = "userSuggestionFilteringFeatureFlag")
open class StarSuggestFilterFeatureFlag : SimpleGlobalFeatureFlag("jetbrains.youtrack.commands.filterStar", false) {
  /**
   * Runs after the superclass constructor, so these values replace whatever that constructor set.
   */
  init {
    canBeSwitchedOff = true
    isInternal = false
  }

  override fun getDisplayedName(): String = Localization.strictSuggestionFeatureFlagDisplayName.invoke()

  override fun getDescription(): String = Localization.strictSuggestFilterFeatureFlagDescription.invoke()
}
