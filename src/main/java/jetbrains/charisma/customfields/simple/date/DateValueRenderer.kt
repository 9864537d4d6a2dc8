/*
 * Renders date-only values, picking formatters through getDateFormatterForName rather than the
 * general lookup used for date-and-time values.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.date.DateTimeFormatters
import org.joda.time.format.DateTimeFormatter

open class DateValueRenderer(nullValueText: String, private val formatters: DateTimeFormatters) : AbstractDateValueRenderer(nullValueText) {
    override fun getFormatterForName(formatName: String?): DateTimeFormatter {
        return formatters.getDateFormatterForName(formatName)
    }
}
