// Stand-in for the host's date formats (jetbrains.charisma.date): the named formats users choose for date and
// date-time field values; an unknown or missing name gives the default format.
package jetbrains.charisma.date

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.springframework.stereotype.Component

@Component("dateTimeFormatters")
class DateTimeFormatters {
    /** Date-time pattern by format name. */
    private val patterns = linkedMapOf(
        "youtrack.datefieldformat.default" to "d MMM yyyy HH:mm",
        "youtrack.datefieldformat.iso_format_with_time" to "yyyy-MM-dd'T'HH:mm",
        "youtrack.datefieldformat.iso_format" to "yyyy-MM-dd",
        "youtrack.datefieldformat.us_format" to "MM/dd/yyyy hh:mm a",
        "youtrack.datefieldformat.eu_format" to "dd.MM.yyyy HH:mm"
    )

    private val defaultName = patterns.keys.first()

    fun getPatternForName(name: String?): String = patterns[name] ?: patterns.getValue(defaultName)

    /** Date and time. */
    fun getFormatterForName(name: String?): DateTimeFormatter = DateTimeFormat.forPattern(getPatternForName(name))

    /** The date part of the format only. */
    fun getDateFormatterForName(name: String?): DateTimeFormatter =
        DateTimeFormat.forPattern(datePart(getPatternForName(name)))

    private fun datePart(pattern: String): String =
        pattern.substringBefore('T').substringBefore(" HH").substringBefore(" hh").trimEnd('\'', ' ')
}
