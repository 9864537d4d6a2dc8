/*
 * Factory that builds SingleBundleSelectorEditor_HtmlTemplateComponent instances for the template
 * runtime, either standalone with no arguments or attached to a parent component under a given
 * name and parameter map passed through unchanged.
 */
package jetbrains.charisma.customfields.complex.common;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class SingleBundleSelectorEditor_HtmlTemplateFactory implements ITemplateFactory {

  public SingleBundleSelectorEditor_HtmlTemplateFactory() {
  }

  public TemplateComponent create() {
    return new SingleBundleSelectorEditor_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new SingleBundleSelectorEditor_HtmlTemplateComponent(parent, name, params);
  }

}
