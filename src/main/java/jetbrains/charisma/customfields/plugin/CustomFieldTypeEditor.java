/*
 * Holds the settings of one editor for custom field types: a template, a localization key for its
 * display name, and the list of field types it handles. The setters fill the settings, and getName
 * turns the key into text when called.
 */
package jetbrains.charisma.customfields.plugin;

import java.util.List;

import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

public class CustomFieldTypeEditor {

  private String myTemplate;
  private String myNameLocalizationId;
  private List<CustomFieldType> myTypes;

  /**
   * Looks up the localizer bean and resolves the key on every call, passing no message arguments,
   * so the name is never cached in this object.
   */
  public String getName() {
    return ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg(getNameLocalizationId(), new Object[0]);
  }

  public String getTemplate() {
    return myTemplate;
  }

  public void setTemplate(String value) {
    myTemplate = value;
  }

  public String getNameLocalizationId() {
    return myNameLocalizationId;
  }

  public void setNameLocalizationId(String value) {
    myNameLocalizationId = value;
  }

  public List<CustomFieldType> getTypes() {
    return myTypes;
  }

  public void setTypes(List<CustomFieldType> value) {
    myTypes = value;
  }

}
