/*
 * Creates MultiBundleSelectorEditor_HtmlTemplateComponent instances, either with no arguments or
 * with a parent component, template name and parameter map passed straight to its constructor.
 */
package jetbrains.charisma.customfields.complex.common;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class MultiBundleSelectorEditor_HtmlTemplateFactory implements ITemplateFactory {
  public TemplateComponent create() {
    return new MultiBundleSelectorEditor_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new MultiBundleSelectorEditor_HtmlTemplateComponent(parent, name, params);
  }
}
