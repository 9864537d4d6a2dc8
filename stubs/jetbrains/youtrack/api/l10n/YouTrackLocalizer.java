// Stand-in for the host's localizer (jetbrains.youtrack.api.l10n): the MPS localizer with the server locale.
// The user's locale is the server's, except inside doInServerLocale where it is the server's anyway;
// getDefaultMsg gives the message of the default locale. A Java class: callers use both getServerLocale() and serverLocale.
package jetbrains.youtrack.api.l10n;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import jetbrains.mps.internationalization.runtime.LocaleUtil;
import jetbrains.mps.internationalization.runtime.Localizer;

public class YouTrackLocalizer extends Localizer {
  private volatile Locale serverLocale = LocaleUtil.DEFAULT_LOCALE;
  private final ThreadLocal<Locale> threadLocale = new ThreadLocal<>();
  private final List<SupportedLocale> supportedLocales = new ArrayList<>(List.of(new SupportedLocale(LocaleUtil.DEFAULT_LOCALE)));

  public YouTrackLocalizer(String bundleName) {
    super(bundleName);
  }

  public Locale getServerLocale() {
    return serverLocale;
  }

  public void setServerLocale(Locale serverLocale) {
    this.serverLocale = serverLocale;
  }

  @Override
  public Locale getLocale() {
    Locale locale = threadLocale.get();
    return locale != null ? locale : serverLocale;
  }

  public List<SupportedLocale> getSupportedLocales() {
    return supportedLocales;
  }

  public void addSupportedLocale(Locale locale) {
    supportedLocales.add(new SupportedLocale(locale));
  }

  public String localizedMsgInServerLocale(String id, Object... params) {
    return getMsgInLocale(id, serverLocale, params);
  }

  public String getDefaultMsg(String id, Object... params) {
    return getMsgInLocale(id, LocaleUtil.DEFAULT_LOCALE, params);
  }

  public <T> T doInServerLocale(Supplier<T> action) {
    Locale previous = threadLocale.get();
    threadLocale.set(serverLocale);
    try {
      return action.get();
    } finally {
      threadLocale.set(previous);
    }
  }

  public static class SupportedLocale {
    private final Locale locale;

    public SupportedLocale(Locale locale) {
      this.locale = locale;
    }

    public Locale getLocale() {
      return locale;
    }
  }
}
