/*
 * Renders and parses date-and-time values, using formatters looked up by name in
 * DateTimeFormatters.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.simple.common.ValueParseException
import jetbrains.charisma.date.DateTimeFormatters
import jetbrains.mps.internationalization.runtime.LocaleUtil
import jetbrains.mps.internationalization.runtime.LocalizationObject
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter

open class DateTimeValueRenderer(nullValueText: String, private val formatters: DateTimeFormatters) : AbstractDateValueRenderer(nullValueText) {
    override fun getFormatterForName(formatName: String?): DateTimeFormatter {
        return formatters.getFormatterForName(formatName)
    }

    /**
     * Parses with the user's format in their locale and zone, filling a missing year with the
     * current one. On failure it retries in LocaleUtil.DEFAULT_LOCALE, and if that also fails it
     * throws ValueParseException carrying the expected pattern for the user's format name.
     */
    fun parseValue(value: String): Long {
        val now = DateTime.now()
        return try {
            userFormatter.withDefaultYear(now.getYear()).parseMillis(value)
        } catch (e: IllegalArgumentException) {
            try {
                userFormatter.withDefaultYear(now.getYear()).withLocale(LocaleUtil.DEFAULT_LOCALE).parseMillis(value)
            } catch (e: IllegalArgumentException) {
                throw ValueParseException(LocalizationObject(Localization.wrongFormat), formatters.getPatternForName(userFormatName))
            }
        }
    }
}
