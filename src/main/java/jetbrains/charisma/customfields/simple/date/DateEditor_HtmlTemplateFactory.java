/*
 * Creates DateEditor template components, either bare or with a parent, template name and
 * parameters, by calling the matching constructor.
 */
package jetbrains.charisma.customfields.simple.date;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class DateEditor_HtmlTemplateFactory implements ITemplateFactory {
  public TemplateComponent create() {
    // The bare instance gets the template name "DateEditor" and no parent.
    return new DateEditor_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    return new DateEditor_HtmlTemplateComponent(parentTemplateComponent, templateName, templateParameters);
  }
}
