/*
 * Turns a stored Long into text according to the detail level. The raw levels give the decimal
 * digits, the command level uses one fixed named format, and every other level uses the current
 * user's chosen format. Both formatted paths apply the localizer's locale and the time zone from
 * the CurrentUserProvider.timeZone extension. Subclasses only decide how a format name maps to a
 * formatter.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.charisma.persistent.currentUser
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.customfields.DetalizationLevel.*
import jetbrains.youtrack.api.l10n.localizer
import org.joda.time.format.DateTimeFormatter

abstract class AbstractDateValueRenderer(override val nullValue: String): AbstractFieldValueRenderer() {
    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String {
        if (value !is Long) {
            throw IllegalArgumentException("Value of type ${value.javaClass} is not supported")
        }
        return when (detalizationLevel) {
            PRIMITIVE -> value.toString()
            PRIMITIVE_NO_LOCALIZATION -> value.toString()
            API -> value.toString()
            COMMAND -> value.print(commandFormatter)
            else -> value.print()
        }
    }

    private fun Long.print(): String = userFormatter.print(this)

    private val commandFormatter: DateTimeFormatter
    get() = getFormatterForName("youtrack.datefieldformat.iso_format_with_time")

    /**
     * Falls back to the application default format when no user is present; the name may be null,
     * and getFormatterForName receives it as is.
     */
    protected val userFormatName: String? get() = if (currentUser.isPresent()) currentUser.generalProfile.dateFieldFormat else xdApplicationMetaData.defaultDateFieldFormat

    val userFormatter: DateTimeFormatter
        get() {
            return getFormatterForName(userFormatName)
                    .withLocale(localizer.locale)
                    .withZone(currentUser.timeZone)
        }

    protected abstract fun getFormatterForName(formatName: String?): DateTimeFormatter

    private fun Long.print(fmt: DateTimeFormatter): String {
        return fmt.withLocale(localizer.locale).withZone(currentUser.timeZone).print(this)
    }
}
