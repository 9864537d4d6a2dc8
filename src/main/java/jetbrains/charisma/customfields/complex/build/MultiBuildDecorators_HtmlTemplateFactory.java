/*
 * Creates MultiBuildDecorators template components: the no-argument form uses the component's
 * default constructor, and the other passes parent, name and parameters to the matching
 * constructor.
 */
package jetbrains.charisma.customfields.complex.build;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class MultiBuildDecorators_HtmlTemplateFactory implements ITemplateFactory {
  public TemplateComponent create() {
    return new MultiBuildDecorators_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new MultiBuildDecorators_HtmlTemplateComponent(parent, name, params);
  }
}
