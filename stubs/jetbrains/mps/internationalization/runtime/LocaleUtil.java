// Stand-in for the MPS localization runtime (jetbrains.mps.internationalization.runtime): the default locale,
// the one of the base messages bundle.
package jetbrains.mps.internationalization.runtime;

import java.util.Locale;

public final class LocaleUtil {
  public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

  private LocaleUtil() {
  }
}
