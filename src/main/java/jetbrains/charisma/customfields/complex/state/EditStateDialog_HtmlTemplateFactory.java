/*
 * Builds EditStateDialog_HtmlTemplateComponent instances through ITemplateFactory. The no-argument
 * create() uses the component's default constructor, and the other create() hands the parent,
 * template name and parameters unchanged to the matching constructor.
 */
package jetbrains.charisma.customfields.complex.state;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class EditStateDialog_HtmlTemplateFactory implements ITemplateFactory {

  public TemplateComponent create() {
    return new EditStateDialog_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new EditStateDialog_HtmlTemplateComponent((TemplateComponent) parent, name, params);
  }

  public EditStateDialog_HtmlTemplateFactory() {

  }
}
