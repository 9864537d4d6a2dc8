// Stand-in for the host's installation settings (jetbrains.charisma.installation): the localization service bean.
package jetbrains.charisma.installation

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.l10n.LocalizationService

val localizationService: LocalizationService
    get() = ServiceLocator.getBean("localizationController") as LocalizationService

@JvmName("localizationServiceBean")
fun getLocalizationService(): LocalizationService = localizationService
