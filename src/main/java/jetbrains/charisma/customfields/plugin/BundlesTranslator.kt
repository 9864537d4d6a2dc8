/*
 * Renames and relabels stored custom-field bundles and their values when the instance moves from
 * one locale to another. toLocale is the entry point: it first writes target-locale localizedName
 * values onto localizable fields from the provider enums. It then renames supplied bundles from
 * the name looked up through localizer to the target-locale name, and renames per-project bundles
 * named as the project name, a space and a bundle name. Finally it rewrites the descriptions of
 * two states. Each rename is skipped when some bundle already has the new name.
 */
package jetbrains.charisma.customfields.plugin

import java.util.HashMap
import java.util.Locale

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.mps.internationalization.runtime.LocaleUtil
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.customfields.TranslatableBundleValuesProvider
import jetbrains.youtrack.api.l10n.BaseTranslator
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.l10n.LocalizationService
import jetbrains.youtrack.api.l10n.TranslatableEnum
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.filterIsInstance
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.XdQuery

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("bundlesTranslator")
class BundlesTranslator() : BaseTranslator(), ITranslator {

  /**
   * Providers of translatable enum values; toLocale flattens every provider's values into one
   * prototype list for translateFieldValues.
   */
  @Autowired(required = false)
  lateinit var translatableValuesProvider: List<TranslatableBundleValuesProvider>

  /**
   * Fetched by bean name on each call instead of injected; it is used only to report progress
   * status.
   */
  private fun getLocalizationController() = ServiceLocator.getBean("localizationController") as LocalizationService

  override fun toLocale(fromLocale: Locale, locale: Locale) {
    getLocalizationController().setTranslationStatus("Processing bundles.")
    // Example: two providers with 3 and 4 values give one 7-element list, in provider order.
    val destination = translatableValuesProvider.flatMap { it.values }
    translateFieldValues(XdLocalizableField.all(), locale, destination)

    // set localized 'no subsystem' name in owned field bundles
    XdOwnedFieldBundle.all().asSequence().forEach { bundle ->
      val noSubsystem = getInLocale("youtrack.supplied_field.no_subsystem", locale)
      // Children of a bundle are renamed only when the query built from noSubsystem matches none
      // of them, so a bundle is left alone once a match exists.
      if (bundle.children.filter(BundlesTranslatorToLocaleClosure2x1(noSubsystem)).isEmpty()) {
        // Every child matched by the second filter gets the same name, so several matches end up
        // sharing it.
        bundle.children
            .filter(BundlesTranslatorToLocaleClosure2x2)
            .asSequence()
            .forEach { field -> field.name = noSubsystem }
      }
    }

    // translate supplied fields
    var s = localizer.localizedMsg("youtrack.types.bundle_name")
    // s is the name as looked up through localizer and i the same key in the target locale; each
    // pair is passed on as old and new name.
    var i = getInLocale("youtrack.types.bundle_name", locale)
    // Type and priority names are both searched among XdEnumFieldsBundle bundles.
    translateSuppliedFiledBundleName(XdEnumFieldsBundle.all(), s, i)

    s = localizer.localizedMsg("youtrack.priorities.bundle_name")
    i = getInLocale("youtrack.priorities.bundle_name", locale)
    translateSuppliedFiledBundleName(XdEnumFieldsBundle.all(), s, i)

    s = localizer.localizedMsg("youtrack.subsystems.bundle_name")
    i = getInLocale("youtrack.subsystems.bundle_name", locale)
    translateSuppliedFiledBundleName(XdOwnedFieldBundle.all(), s, i)

    s = localizer.localizedMsg("youtrack.states.bundle_name")
    i = getInLocale("youtrack.states.bundle_name", locale)
    translateSuppliedFiledBundleName(XdStatesBundle.all(), s, i)

    s = localizer.localizedMsg("youtrack.vesions.bundle_name")
    i = getInLocale("youtrack.vesions.bundle_name", locale)
    translateSuppliedFiledBundleName(XdProjectVersionsBundle.all(), s, i)

    s = localizer.localizedMsg("youtrack.builds.bundle_name")
    i = getInLocale("youtrack.builds.bundle_name", locale)
    translateSuppliedFiledBundleName(XdBuildsBundle.all(), s, i)

    // Runs after the supplied-bundle renames and takes old names from fromLocale rather than from
    // localizer.
    translateExistingProjectBundles(fromLocale, locale)

    val incompleteDescription = getInLocale("yoturack.state.incomplete.description", locale)
    val verifiedDescription = getInLocale("yoturack.state.verified.description", locale)

    // States are matched by their default-locale names, and every match gets the target-locale
    // description.
    XdState.filter { it.name eq getInLocale("youtrack.state.incomplete", LocaleUtil.DEFAULT_LOCALE) }.asSequence()
        .forEach { it.description = incompleteDescription }
    XdState.filter { it.name eq getInLocale("youtrack.state.verified", LocaleUtil.DEFAULT_LOCALE) }.asSequence()
        .forEach { it.description = verifiedDescription }

  }

  private fun translateExistingProjectBundles(fromLocale: Locale, locale: Locale) {
    val bundleNamesLocalizationIds = listOf("youtrack.priorities.bundle_name",
        "youtrack.types.bundle_name",
        "youtrack.states.bundle_name",
        "youtrack.subsystems.bundle_name",
        "youtrack.vesions.bundle_name",
        "youtrack.builds.bundle_name")
    //map bundle names in the old locale to names in the new locale
    val oldNameToNewName = HashMap<String, String>()
    bundleNamesLocalizationIds.forEach {
      val msgInLocale = localizer.getMsgInLocale(it, fromLocale)
      val inLocale = getInLocale(it, locale)
      // Two keys whose old text is equal collide, and the later key's new text wins.
      oldNameToNewName.put(msgInLocale, inLocale)
    }

    //rename existing bundles
    XdBundleProjectCustomField.filter(BundlesTranslatorTranslateExistingProjectBundlesClosure2).asSequence().forEach { projectField ->
      val bundle = projectField.bundle
      // Example: with old name A mapped to B, a bundle of project P named "P A" matches A and is
      // renamed "P B"; when several keys match, find takes the first in HashMap iteration order.
      val oldName = oldNameToNewName.keys.find { bundle.name == "${projectField.project.name} $it" }
      if (oldName != null && oldName.isNotEmpty()) {
        val newName = "${projectField.project.name} ${oldNameToNewName[oldName]}"
        // The rename is skipped when any bundle, in any project, already carries the new name.
        if (XdBundle.filter(BundlesTranslatorTranslateExistingProjectBundlesClosure3x1(newName)).isEmpty()) {
          bundle.name = newName
        }
      }
    }

    //rename assignee bundle of every project
    XdProject.all().asSequence().forEach { project ->
      val oldAssigneeBundleName = project.name + " " + localizer.localizedMsg("youtrack.supplied_field.assignee.name")
      val newAssigneeBundleName = project.name + " " + getInLocale("youtrack.supplied_field.assignee.name", locale)
      if (XdBundle.filter(BundlesTranslatorTranslateExistingProjectBundlesClosure4x1(newAssigneeBundleName)).isEmpty()) {
        // The existence check runs once before the loop, so every users bundle matched through the
        // old name gets the new name.
        XdUsersBundle.filter(BundlesTranslatorTranslateExistingProjectBundlesClosure4x2(oldAssigneeBundleName)).asSequence().forEach { bundle ->
          bundle.name = newAssigneeBundleName
        }
      }
    }
  }


  /**
   * Nothing changes when any bundle already has newName; otherwise every XdFieldBundle in bundles
   * matched through oldName is renamed.
   */
  private fun translateSuppliedFiledBundleName(bundles: XdQuery<XdBundle<*>>, oldName: String, newName: String) {
    if (XdBundle.filter(BundlesTranslatorTranslateSuppliedFiledBundleNameClosure(newName)).isEmpty()) {
      bundles.filterIsInstance(XdFieldBundle)
          .filter(BundlesTranslatorTranslateSuppliedFiledBundleNameClosure2(oldName))
          .asSequence().forEach { it.name = newName }
    }
  }

  /**
   * Fixed ordinal reported to the translator framework.
   */
  override fun getOrdinal(): Int {
    return 50
  }

  companion object : KLogging() {
    /**
     * With the default locale it clears localizedName on every value and stops. Otherwise, for
     * each prototype, it sets the target-locale presentation on every value whose name equals the
     * prototype's default-locale presentation.
     */
    fun translateFieldValues(values: XdQuery<XdLocalizableField>, locale: Locale, prototypes: Iterable<TranslatableEnum>) {
      if (LocaleUtil.DEFAULT_LOCALE == locale) {
        values.asSequence().forEach {
          it.localizedName = null
        }
        return
      }
      prototypes.forEach { prototype ->
        val translation = prototype.presentation(locale)
        // Also true on a second run into the same locale, since earlier translations stay stored;
        // an error is logged and that prototype is skipped.
        if (values.filter { it.localizedName eq translation }.isNotEmpty()) {
          logger.error(BundlesTranslatorCompanionTranslateFieldValuesClosure2x2(translation))
        } else {
          values.filter {
            it.name eq prototype.presentation(LocaleUtil.DEFAULT_LOCALE)
          }.asSequence().forEach {
            it.localizedName = translation
          }
        }
      }
    }
  }
}
