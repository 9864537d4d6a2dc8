/*
 * Builds EditOwnedFieldDialog_HtmlTemplateComponent instances for the template runtime through
 * ITemplateFactory. The no-argument create() makes a standalone component, and the three-argument
 * create() passes the parent component, template name and parameter map straight to the
 * component's matching constructor.
 */
package jetbrains.charisma.customfields.complex.ownedEnum;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class EditOwnedFieldDialog_HtmlTemplateFactory implements ITemplateFactory {

  public TemplateComponent create() {
    return new EditOwnedFieldDialog_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new EditOwnedFieldDialog_HtmlTemplateComponent((TemplateComponent) parent, name, params);
  }

  public EditOwnedFieldDialog_HtmlTemplateFactory() {

  }
}
