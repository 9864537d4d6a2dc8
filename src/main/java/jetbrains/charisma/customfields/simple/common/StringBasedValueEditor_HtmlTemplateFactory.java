/*
 * Creates StringBasedValueEditor_HtmlTemplateComponent instances, either standalone under the
 * default StringBasedValueEditor template name or attached to a parent with a given name and
 * parameter map.
 */
package jetbrains.charisma.customfields.simple.common;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class StringBasedValueEditor_HtmlTemplateFactory implements ITemplateFactory {
  public TemplateComponent create() {
    return new StringBasedValueEditor_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new StringBasedValueEditor_HtmlTemplateComponent(parent, name, params);
  }
}
