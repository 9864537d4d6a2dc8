// Stand-in for the host's localization (jetbrains.youtrack.api.l10n): messages are read from the
// module's messages bundle (src/main/resources/jetbrains/charisma/customfields/messages*.properties);
// "{0}", "{1}", ... in a message are replaced by the arguments. The user's locale is the server's.
// The one localizer is also the Spring bean "localizer".
package jetbrains.youtrack.api.l10n

import java.util.Locale
import kotlin.properties.ReadOnlyProperty
import org.springframework.beans.factory.FactoryBean
import org.springframework.stereotype.Component

interface LocalizationMessagesContainer

val localizer = YouTrackLocalizer("jetbrains.charisma.customfields.messages")

@JvmName("localizerInstance")
fun getLocalizer(): YouTrackLocalizer = localizer

@Component("localizer")
class LocalizerBean : FactoryBean<YouTrackLocalizer> {
    override fun getObject(): YouTrackLocalizer = localizer
    override fun getObjectType(): Class<*> = YouTrackLocalizer::class.java
}

private fun <T> message(value: T) = ReadOnlyProperty<Any?, T> { _, _ -> value }

fun localize0(id: String) = message { localizer.localizedMsg(id) }
fun localize1(id: String) = message { a: Any? -> localizer.localizedMsg(id, a) }
fun localize2(id: String) = message { a: Any?, b: Any? -> localizer.localizedMsg(id, a, b) }
fun localize3(id: String) = message { a: Any?, b: Any?, c: Any? -> localizer.localizedMsg(id, a, b, c) }
fun localizeInLocaleO(id: String) = message { locale: Locale -> localizer.getMsgInLocale(id, locale) }
fun localizeInServer0(id: String) = message { localizer.localizedMsgInServerLocale(id) }
fun localizeInServer1(id: String) = message { a: Any? -> localizer.localizedMsgInServerLocale(id, a) }
fun localizeInServer2(id: String) = message { a: Any?, b: Any? -> localizer.localizedMsgInServerLocale(id, a, b) }
