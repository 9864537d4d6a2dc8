// Stand-in for the host's query-language dictionaries (jetbrains.charisma.keyword): installs one localized
// value (such as "archived") into a tree: in the server's locale as a suggested value and, when that is not the
// default locale, in the default locale as an unsuggested one.
package jetbrains.charisma.keyword

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.mps.internationalization.runtime.LocaleUtil
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import java.util.Locale

abstract class LocalizedValueInstaller<E, V : BaseFieldValue<*>>(treeKey: PrefixCollectionKey<in V, *>) :
    PrefixTreeInstaller<V, V>(treeKey) {

    abstract fun createValue(locale: Locale, shouldSuggest: Boolean): V

    /** The localization id of the value's text. */
    abstract fun getKey(): String

    open fun install() = install(localizer.serverLocale)

    open fun install(locale: Locale) {
        add(locale, true)
        if (locale != LocaleUtil.DEFAULT_LOCALE) add(LocaleUtil.DEFAULT_LOCALE, false)
    }

    open fun uninstall(locale: Locale) {
        val value = createValue(locale, false)
        remove(treeKey, value.name ?: return, IPredicate { it != null && it.javaClass == value.javaClass })
    }

    private fun add(locale: Locale, shouldSuggest: Boolean) {
        val value = createValue(locale, shouldSuggest)
        add(treeKey, value.name ?: return, value)
    }
}
