/*
 * Exception signalling that a value could not be parsed. It carries a localized message identifier
 * plus a free-text tip that is fixed at construction.
 */
package jetbrains.charisma.customfields.simple.common;

import jetbrains.mps.internationalization.runtime.LocalizationObject;
import jetbrains.mps.webr.runtime.templateComponent.LocalizedLogicException;

public class ValueParseException extends LocalizedLogicException {
  private String myTip;

  public ValueParseException(LocalizationObject id, String tip) {
    super(id);
    setTip(tip);
  }

  public String getTip() {
    return myTip;
  }

  private void setTip(String value) {
    myTip = value;
  }
}
