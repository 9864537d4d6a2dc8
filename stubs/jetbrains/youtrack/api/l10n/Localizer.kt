// Stand-in for the host's localization (jetbrains.youtrack.api.l10n): messages are read from the
// module's messages bundle (src/main/resources/jetbrains/charisma/customfields/messages*.properties);
// "{0}", "{1}", ... in a message are replaced by the arguments. The user's locale is the server's.
package jetbrains.youtrack.api.l10n

import java.util.Locale
import java.util.MissingResourceException
import java.util.ResourceBundle
import kotlin.properties.ReadOnlyProperty

interface LocalizationMessagesContainer

class YouTrackLocalizer(private val bundleName: String) {
    var serverLocale: Locale = Locale.ENGLISH
    val locale: Locale get() = serverLocale

    fun getMsgInLocale(id: String, locale: Locale, vararg params: Any?): String {
        val text = try {
            val control = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)
            ResourceBundle.getBundle(bundleName, locale, control).getString(id)
        } catch (e: MissingResourceException) {
            id
        }
        return params.foldIndexed(text) { i, msg, param -> msg.replace("{$i}", param.toString()) }
    }

    fun localizedMsg(id: String, vararg params: Any?) = getMsgInLocale(id, locale, *params)

    fun localizedMsgInServerLocale(id: String, vararg params: Any?) = getMsgInLocale(id, serverLocale, *params)
}

val localizer = YouTrackLocalizer("jetbrains.charisma.customfields.messages")

private fun <T> message(value: T) = ReadOnlyProperty<Any?, T> { _, _ -> value }

fun localize0(id: String) = message { localizer.localizedMsg(id) }
fun localize1(id: String) = message { a: Any? -> localizer.localizedMsg(id, a) }
fun localize2(id: String) = message { a: Any?, b: Any? -> localizer.localizedMsg(id, a, b) }
fun localize3(id: String) = message { a: Any?, b: Any?, c: Any? -> localizer.localizedMsg(id, a, b, c) }
fun localizeInLocaleO(id: String) = message { locale: Locale -> localizer.getMsgInLocale(id, locale) }
fun localizeInServer0(id: String) = message { localizer.localizedMsgInServerLocale(id) }
fun localizeInServer1(id: String) = message { a: Any? -> localizer.localizedMsgInServerLocale(id, a) }
fun localizeInServer2(id: String) = message { a: Any?, b: Any? -> localizer.localizedMsgInServerLocale(id, a, b) }
