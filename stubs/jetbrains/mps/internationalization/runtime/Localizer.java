// Stand-in for the MPS localization runtime (jetbrains.mps.internationalization.runtime): messages from a
// properties bundle; "{0}", "{1}", ... in a message are replaced by the arguments; an unknown key stands for itself.
package jetbrains.mps.internationalization.runtime;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Localizer {
  private final String bundleName;

  public Localizer(String bundleName) {
    this.bundleName = bundleName;
  }

  public Locale getLocale() {
    return LocaleUtil.DEFAULT_LOCALE;
  }

  public String getMsgInLocale(String id, Locale locale, Object... params) {
    String text;
    try {
      ResourceBundle.Control control = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);
      text = ResourceBundle.getBundle(bundleName, locale, control).getString(id);
    } catch (MissingResourceException e) {
      text = id;
    }
    for (int i = 0; params != null && i < params.length; i++) {
      text = text.replace("{" + i + "}", String.valueOf(params[i]));
    }
    return text;
  }

  public String localizedMsg(String id, Object... params) {
    return getMsgInLocale(id, getLocale(), params);
  }
}
