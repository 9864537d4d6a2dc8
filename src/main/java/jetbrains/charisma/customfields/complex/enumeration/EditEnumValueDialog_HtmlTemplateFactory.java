/*
 * Factory that builds EditEnumValueDialog_HtmlTemplateComponent instances for the template
 * runtime, either standalone with no arguments or attached to a parent component under a given
 * name and parameter map passed through unchanged.
 */
package jetbrains.charisma.customfields.complex.enumeration;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class EditEnumValueDialog_HtmlTemplateFactory implements ITemplateFactory {

  public EditEnumValueDialog_HtmlTemplateFactory() {
  }

  public TemplateComponent create() {
    return new EditEnumValueDialog_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new EditEnumValueDialog_HtmlTemplateComponent(parent, name, params);
  }

}
