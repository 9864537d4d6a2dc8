/*
 * Writes one line per registered build decorator for the build held by the "wrapper" parameter.
 * The decorators come from the "buildDecorators" bean and run in list order. Each decorator's
 * string goes into the page unchanged.
 */
package jetbrains.charisma.customfields.complex.build;

import java.util.Iterator;
import java.util.Map;

import jetbrains.charisma.customfields.complex.common.SingleBundleFieldWrapper;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import webr.framework.textBuilder.TBuilderContext;

public class BuildDecorators_HtmlTemplateComponent extends TemplateComponent {
  public BuildDecorators_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public BuildDecorators_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public BuildDecorators_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public BuildDecorators_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  /**
   * Without an explicit name, the template name defaults to "BuildDecorators", the same name
   * AttachBuildContent uses to look up an existing child.
   */
  public BuildDecorators_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "BuildDecorators", templateParameters);
  }

  public BuildDecorators_HtmlTemplateComponent() {
    super(null, null, "BuildDecorators");
  }

  @Override
  protected void renderTemplate(final Map<String, Object> rootMap, final TBuilderContext builderContext) {
    {
      // The list is fetched from the bean on every render; an empty list writes nothing.
      final Iterator<BuildDecorator> iterator = ((BuildDecorators) ServiceLocator.getBean("buildDecorators")).getBuildDecorators().iterator();
      while (iterator.hasNext()) {
        final BuildDecorator buildDecorator = iterator.next();
        builderContext.appendIndent();
        // For each decorator, the wrapper is read again from the current component, and its value
        // is cast by DnqUtils to the entity type "Build". The returned string is appended without
        // HTML escaping, so it is inserted into the page as markup.
        builderContext.append(buildDecorator.decorate(DnqUtils.cast(((SingleBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper")).getValue(), "Build")));
        builderContext.appendNewLine();
      }
    }
  }
}
