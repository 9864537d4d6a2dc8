/*
 * Builds SingleUserSelectorEditor_HtmlTemplateComponent instances through ITemplateFactory. The
 * no-argument create() makes a standalone component, and the three-argument create() hands the
 * parent, template name and parameters to the matching constructor unchanged.
 */
package jetbrains.charisma.customfields.complex.user;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class SingleUserSelectorEditor_HtmlTemplateFactory implements ITemplateFactory {

  public TemplateComponent create() {
    return new SingleUserSelectorEditor_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new SingleUserSelectorEditor_HtmlTemplateComponent((TemplateComponent) parent, name, params);
  }

  public SingleUserSelectorEditor_HtmlTemplateFactory() {

  }
}
