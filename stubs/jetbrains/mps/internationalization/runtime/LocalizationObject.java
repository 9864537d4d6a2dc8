// Stand-in for the MPS localization runtime (jetbrains.mps.internationalization.runtime): a message key with its
// arguments, localized when shown (toString) by the host's localizer.
package jetbrains.mps.internationalization.runtime;

import jetbrains.youtrack.api.l10n.LocalizerKt;

public class LocalizationObject {
  private final String id;
  private final Object[] params;

  public LocalizationObject(String id, Object[] params) {
    this.id = id;
    this.params = params == null ? new Object[0] : params;
  }

  public LocalizationObject(String id) {
    this(id, new Object[0]);
  }

  public String getId() {
    return id;
  }

  public Object[] getParams() {
    return params;
  }

  public String localize() {
    return LocalizerKt.getLocalizer().localizedMsg(id, params);
  }

  @Override
  public String toString() {
    return localize();
  }
}
