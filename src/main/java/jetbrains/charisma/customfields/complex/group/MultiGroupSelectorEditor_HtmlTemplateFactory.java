/*
 * Factory that builds MultiGroupSelectorEditor_HtmlTemplateComponent instances, either standalone
 * under the default template name or attached to a parent component with the given name and
 * parameter map.
 */
package jetbrains.charisma.customfields.complex.group;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class MultiGroupSelectorEditor_HtmlTemplateFactory implements ITemplateFactory {

  public MultiGroupSelectorEditor_HtmlTemplateFactory() {
  }

  public TemplateComponent create() {
    return new MultiGroupSelectorEditor_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new MultiGroupSelectorEditor_HtmlTemplateComponent(parent, name, params);
  }

}
