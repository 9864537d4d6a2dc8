// Stand-in for the MPS dates runtime (jetbrains.mps.baseLanguage.dates.runtime): instants (epoch millis, null for
// none) compared at a precision, converted to a time zone and printed.
package jetbrains.mps.baseLanguage.dates.runtime;

import java.util.Locale;
import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;

public final class DateTimeOperations {
  private DateTimeOperations() {
  }

  /** Compares two instants rounded down to the given field (in UTC); null is less than any instant. */
  public static boolean compare(Long left, CompareType type, Long right, DateTimeFieldType precision) {
    Long l = round(left, precision);
    Long r = round(right, precision);
    int c = l == null ? (r == null ? 0 : -1) : (r == null ? 1 : Long.compare(l, r));
    switch (type) {
      case EQ: return c == 0;
      case NE: return c != 0;
      case LT: return c < 0;
      case LE: return c <= 0;
      case GT: return c > 0;
      default: return c >= 0;
    }
  }

  private static Long round(Long instant, DateTimeFieldType precision) {
    if (instant == null || precision == null) {
      return instant;
    }
    return new DateTime(instant, DateTimeZone.UTC).property(precision).roundFloorCopy().getMillis();
  }

  public static DateTime convert(Long instant, DateTimeZone zone) {
    return instant == null ? null : new DateTime(instant, zone == null ? DateTimeZone.getDefault() : zone);
  }

  public static String print(DateTime dateTime, DateTimeFormatter formatter, Locale locale) {
    if (dateTime == null) {
      return "";
    }
    return formatter.withLocale(locale).withZone(dateTime.getZone()).print(dateTime);
  }
}
