// Stand-in for the host's localization (jetbrains.youtrack.api.l10n): translatable values, the change of the
// server's locale (the "localizationController" bean) and predefined query names.
package jetbrains.youtrack.api.l10n

import java.util.Locale
import jetbrains.mps.internationalization.runtime.LocaleUtil
import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.springframework.stereotype.Component

interface TranslatableEnum {
    fun presentation(locale: Locale): String
}

interface PredefinedQueriesProvider {
    val predefinedQueries: Map<String, String>
}

abstract class BaseTranslator : ITranslator {
    fun getInLocale(key: String, locale: Locale): String = localizer.getMsgInLocale(key, locale)
}

@Component("localizationController")
class LocalizationService {
    @Volatile
    private var status = ""

    fun getTranslationStatus(): String = status

    fun setTranslationStatus(status: String) {
        this.status = status
    }

    val isDefaultLocale: Boolean get() = isDefaultLocale(localizer.serverLocale)

    fun isDefaultLocale(locale: Locale): Boolean = locale.language == LocaleUtil.DEFAULT_LOCALE.language

    /** Runs every ITranslator bean, by ordinal, from the server locale to [locale]; then [locale] is the server locale. */
    fun changeLocale(locale: Locale) {
        val from = localizer.serverLocale
        ServiceLocator.getContext().getBeansOfType(ITranslator::class.java).values
            .sortedBy { it.ordinal }
            .forEach { it.toLocale(from, locale) }
        localizer.serverLocale = locale
        status = ""
    }
}
