/*
 * Creates TextEditor components for the template framework: either bare, under the default
 * "TextEditor" resource name, or attached to a parent with the given resource name and parameters.
 */
package jetbrains.charisma.customfields.simple.string;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

@SuppressWarnings("all")
public class TextEditor_HtmlTemplateFactory implements ITemplateFactory {
  public TemplateComponent create() {
    return new TextEditor_HtmlTemplateComponent();
  }

  /**
   * Uses the parent-taking constructor, which passes no action controller.
   */
  public TemplateComponent create(TemplateComponent parent, String resName, Map<String, Object> templateParameters) {
    return new TextEditor_HtmlTemplateComponent(parent, resName, templateParameters);
  }
}
