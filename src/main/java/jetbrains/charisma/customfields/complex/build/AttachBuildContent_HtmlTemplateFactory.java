/*
 * Creates AttachBuildContent_HtmlTemplateComponent instances for the template framework. create()
 * returns a standalone component named "AttachBuildContent" with no parameters, and create(parent,
 * name, params) returns one attached to a parent.
 */
package jetbrains.charisma.customfields.complex.build;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class AttachBuildContent_HtmlTemplateFactory implements ITemplateFactory {

  @Override
  public TemplateComponent create() {
    return new AttachBuildContent_HtmlTemplateComponent();
  }

  @Override
  public TemplateComponent create(final TemplateComponent parent, final String name, final Map<String, Object> params) {
    return new AttachBuildContent_HtmlTemplateComponent(parent, name, params);
  }
}
