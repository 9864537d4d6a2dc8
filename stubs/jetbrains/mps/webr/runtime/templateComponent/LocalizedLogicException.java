// Stand-in for the webr runtime's exceptions (jetbrains.mps.webr.runtime.templateComponent): a logic error whose
// message is a localization key with arguments, localized when the message is read.
package jetbrains.mps.webr.runtime.templateComponent;

import jetbrains.mps.internationalization.runtime.LocalizationObject;

public class LocalizedLogicException extends LogicException {
  private final LocalizationObject localizationObject;

  public LocalizedLogicException(LocalizationObject localizationObject) {
    super(localizationObject.getId());
    this.localizationObject = localizationObject;
  }

  public LocalizationObject getLocalizationObject() {
    return localizationObject;
  }

  @Override
  public String getMessage() {
    return localizationObject.localize();
  }
}
