// Stand-in for the host's localization (jetbrains.youtrack.api.l10n): a part of the data that is translated when
// the server's locale changes (LocalizationService.changeLocale), in the order of getOrdinal().
// A Java interface: implementations declare the source locale both nullable and not.
package jetbrains.youtrack.api.l10n;

import java.util.Locale;

public interface ITranslator {
  void toLocale(Locale fromLocale, Locale toLocale);

  int getOrdinal();
}
