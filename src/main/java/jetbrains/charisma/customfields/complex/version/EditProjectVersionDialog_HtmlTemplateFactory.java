/*
 * Creates EditProjectVersionDialog_HtmlTemplateComponent instances, either standalone with no
 * parent or attached to a parent component under a given name and parameter map.
 */
package jetbrains.charisma.customfields.complex.version;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class EditProjectVersionDialog_HtmlTemplateFactory implements ITemplateFactory {
  public TemplateComponent create() {
    return new EditProjectVersionDialog_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new EditProjectVersionDialog_HtmlTemplateComponent(parent, name, params);
  }
}
