// Stand-in for the host's named date formats (jetbrains.youtrack.core.dates): formatters looked up by name.
package jetbrains.youtrack.core.dates

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

object DateFormats {
    private val formats = mapOf(
        "humanDate" to "d MMM yyyy",
        "humanDateTime" to "d MMM yyyy HH:mm",
        "isoDate" to "yyyy-MM-dd"
    )

    fun getFormatter(name: String): DateTimeFormatter =
        DateTimeFormat.forPattern(formats[name] ?: throw IllegalArgumentException("Unknown date format $name"))
}
