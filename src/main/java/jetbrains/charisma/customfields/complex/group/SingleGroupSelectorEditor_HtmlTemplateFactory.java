/*
 * Creates SingleGroupSelectorEditor_HtmlTemplateComponent instances, either standalone under its
 * default template name, or under a parent with the name and parameters the caller passes.
 */
package jetbrains.charisma.customfields.complex.group;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class SingleGroupSelectorEditor_HtmlTemplateFactory implements ITemplateFactory {
  public SingleGroupSelectorEditor_HtmlTemplateFactory() {
  }
  public TemplateComponent create() {
    return new SingleGroupSelectorEditor_HtmlTemplateComponent();
  }
  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new SingleGroupSelectorEditor_HtmlTemplateComponent(parent, name, params);
  }
}
