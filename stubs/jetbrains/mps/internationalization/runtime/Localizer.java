// Stand-in for the MPS localization runtime (jetbrains.mps.internationalization.runtime): messages from a
// properties bundle; "{0}", "{1}", ... in a message are replaced by the arguments; an unknown key stands for itself.
package jetbrains.mps.internationalization.runtime;

import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import webr.framework.textBuilder.TBuilderContext;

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

  /** A template passes its text builder first: the message's arguments follow it. */
  public String localizedMsg(String id, Object... params) {
    if (params != null && params.length > 0 && params[0] instanceof TBuilderContext) {
      params = Arrays.copyOfRange(params, 1, params.length);
    }
    return getMsgInLocale(id, getLocale(), params);
  }

  /** Writes the message into a template's text. */
  public void localizedMsgForTemplateContent(String id, TBuilderContext builderContext, Object... params) {
    builderContext.append(localizedMsg(id, params));
  }
}
