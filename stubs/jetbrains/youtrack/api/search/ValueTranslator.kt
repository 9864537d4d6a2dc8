// Stand-in for the host's search API (jetbrains.youtrack.api.search): translates a value of a saved query to
// another locale when the server's locale changes.
package jetbrains.youtrack.api.search

import jetbrains.youtrack.api.l10n.TranslatableEnum
import java.util.Locale

interface ValueTranslator {
    fun translateValue(value: Any, valueIdentifier: String?, fromLocale: Locale, locale: Locale,
                       translatableEnums: Iterable<TranslatableEnum>): String?
}
