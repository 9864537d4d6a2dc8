/*
 * Builds MultiUserSelectorEditor_HtmlTemplateComponent instances through ITemplateFactory. The
 * no-argument create() yields a component named "MultiUserSelectorEditor", and the other create()
 * passes the parent, template name and parameter map to the matching constructor.
 */
package jetbrains.charisma.customfields.complex.user;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class MultiUserSelectorEditor_HtmlTemplateFactory implements ITemplateFactory {

  public TemplateComponent create() {
    return new MultiUserSelectorEditor_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new MultiUserSelectorEditor_HtmlTemplateComponent((TemplateComponent) parent, name, params);
  }

  public MultiUserSelectorEditor_HtmlTemplateFactory() {

  }
}
