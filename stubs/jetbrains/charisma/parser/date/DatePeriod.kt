// Stand-in for the host's date values (jetbrains.charisma.parser.date): a period of time [from, to) in
// milliseconds (an open end is null) around a reference date.
package jetbrains.charisma.parser.date

import org.joda.time.DateTime

open class DatePeriod(val from: Long?, val to: Long?, val referenceDate: DateTime = DateTime(from ?: to ?: 0L)) {
    fun matches(time: Long?): Boolean = time != null && (from == null || time >= from) && (to == null || time < to)

    override fun toString() = "[$from, $to)"
}
