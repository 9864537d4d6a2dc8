/*
 * Renders a custom field whose value is a build. When the "writeAccessible" parameter is true it
 * writes a clickable anchor showing the "presentation" text with a caret icon; otherwise it writes
 * a div with the "disabled" class. Both forms take their tooltip from the localizer and an extra
 * CSS class from the "wrapper" parameter, and both add a BuildDecorators child component that
 * receives the same wrapper. onEnter defaults "writeAccessible" to false because renderTemplate
 * and doBuildComponentTree cast and unbox that value directly. Both passes look for an existing
 * child named "BuildDecorators" before creating a new one.
 */
package jetbrains.charisma.customfields.complex.build;

import java.util.Map;

import jetbrains.charisma.customfields.complex.common.SingleBundleFieldWrapper;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

/**
 * Template parameters read here are "writeAccessible" (Boolean), "wrapper" (a
 * SingleBundleFieldWrapper) and "presentation" (the display string).
 */
public class AttachBuildContent_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Constructors without a controller argument pass null for the action controller, and those
   * without a parent pass null for the parent.
   */
  public AttachBuildContent_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public AttachBuildContent_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public AttachBuildContent_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public AttachBuildContent_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  /**
   * With no name given, the template name defaults to "AttachBuildContent".
   */
  public AttachBuildContent_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "AttachBuildContent", templateParameters);
  }

  public AttachBuildContent_HtmlTemplateComponent() {
    super(null, null, "AttachBuildContent");
  }

  @Override
  protected void onEnter() {
    // Only a missing or null value is replaced, so an explicit true or false stays as it is. The
    // default of false selects the read-only div branch.
    if (getTemplateParameters().get("writeAccessible") == null) {
      getTemplateParameters().put("writeAccessible", false);
    }
  }

  @Override
  protected void renderTemplate(final Map<String, Object> rootMap, final TBuilderContext builderContext) {
    // The parameter is cast to Boolean and unboxed, so a non-Boolean value throws
    // ClassCastException here.
    if (((Boolean) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("writeAccessible"))) {
      {
        builderContext.appendIndent();
        builderContext.append("<a");
        builderContext.append(" cn=\"");
        // The cn attribute carries the reference path of the child named "buildContentAnchor".
        builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("buildContentAnchor"));
        builderContext.append("\"");
        HtmlComponentUtil.addTemplateParamAttributes(builderContext);
        builderContext.append(" id=\"");
        // The id is the full labeled input name for "buildContentAnchor". It passes through
        // builderContext.checkId and is then HTML-escaped.
        final Object[] idValue = new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildContentAnchor")};
        builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", idValue)));
        builderContext.append("\"");
        builderContext.append(" title=\"");
        // The tooltip text comes from the localizer under the key ending in _1. It receives the
        // builder context, the wrapper's field name presentation and the value presentation; both
        // presentations are escaped before substitution, and the finished message is escaped again
        // as it goes into the attribute.
        builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("AttachBuildContent.{0}_{1}_1", new Object[]{builderContext, HtmlStringUtil.html(((SingleBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper")).getFieldNamePresentation()), HtmlStringUtil.html((String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("presentation"))})));
        builderContext.append("\"");
        builderContext.append(" class=\"attribute buildField ");
        // The wrapper's CSS class is appended after "attribute buildField " without escaping.
        builderContext.append(((SingleBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper")).getCssClass());
        builderContext.append("\"");
        // Following this href does nothing, so the anchor only serves as a click target and never
        // navigates.
        builderContext.append(" href=\"javascript:void(0)\">");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        builderContext.appendIndent();
        // The value text is escaped, and a caret-down icon span follows it inside the anchor.
        builderContext.append(HtmlStringUtil.html((String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("presentation")));
        builderContext.append("<span class=\"ring-font-icon ring-font-icon_caret-down\"></span>");
        builderContext.appendNewLine();
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("</a>");
        builderContext.appendNewLine();
        // The decorators are emitted after the closing </a>, so they sit beside the anchor rather
        // than inside it. The div branch places them inside the div.
        Map<String, Object> childTemplateParameters;
        {
          childTemplateParameters = TemplateComponent.newParamsMap();
          childTemplateParameters.put("wrapper", (SingleBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper"));
          TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();

          TemplateComponent childTemplateComponent;
          if (currentTemplateComponent != null) {
            String childTemplateName = "BuildDecorators";

            // A child with this name left from earlier is reused and given the fresh parameters.
            // Otherwise a new child is created under the current component.
            childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);
            if (childTemplateComponent == null) {
              childTemplateComponent = new BuildDecorators_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
            } else {
              childTemplateComponent.setTemplateParameters(childTemplateParameters);
            }
          } else {
            // With no current component, the child is detached: it has no controller, parent or
            // template name.
            childTemplateComponent = new BuildDecorators_HtmlTemplateComponent(null, null, null, childTemplateParameters);
          }

          // The reference name is set on every pass, on reused children as well as new ones.
          childTemplateComponent.setRefName("BuildDecorators");

          TemplateComponent currentTemplateComponent1 = builderContext.getCurrentTemplateComponent();
          if (currentTemplateComponent1 != null) {
            // The child is registered under its template name; this step is skipped when there is
            // no current component.
            currentTemplateComponent1.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
          }

          // The child renders into the same builder at once, so its lines appear at this point in
          // the output.
          TemplateComponent.buildTemplateComponent(childTemplateComponent, builderContext);
        }
      }
    } else {
      {
        // This branch writes no cn, id or href, so the element is not a click target. The class
        // changes to "attribute disabled".
        builderContext.appendIndent();
        builderContext.append("<div");
        builderContext.append(" title=\"");
        // This tooltip uses the same arguments and escaping as the anchor branch but reads the
        // message key ending in _2.
        builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("AttachBuildContent.{0}_{1}_2", new Object[]{builderContext, HtmlStringUtil.html(((SingleBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper")).getFieldNamePresentation()), HtmlStringUtil.html((String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("presentation"))})));
        builderContext.append("\"");
        builderContext.append(" class=\"attribute disabled ");
        builderContext.append(((SingleBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper")).getCssClass());
        builderContext.append("\"");
        builderContext.append(">");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        builderContext.appendIndent();
        builderContext.append(HtmlStringUtil.html((String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("presentation")));
        builderContext.appendNewLine();
        // The child renders while the indent is still increased and before </div>, so the
        // decorators end up inside the div.
        Map<String, Object> childTemplateParameters;
        {
          childTemplateParameters = TemplateComponent.newParamsMap();
          childTemplateParameters.put("wrapper", (SingleBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper"));
          TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();

          TemplateComponent childTemplateComponent;
          if (currentTemplateComponent != null) {
            String childTemplateName = "BuildDecorators";

            childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);
            if (childTemplateComponent == null) {
              childTemplateComponent = new BuildDecorators_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
            } else {
              childTemplateComponent.setTemplateParameters(childTemplateParameters);
            }
          } else {
            childTemplateComponent = new BuildDecorators_HtmlTemplateComponent(null, null, null, childTemplateParameters);
          }

          childTemplateComponent.setRefName("BuildDecorators");

          TemplateComponent currentTemplateComponent1 = builderContext.getCurrentTemplateComponent();
          if (currentTemplateComponent1 != null) {
            currentTemplateComponent1.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
          }

          TemplateComponent.buildTemplateComponent(childTemplateComponent, builderContext);
        }
        // Restores the indent level that was raised at the div's opening tag.
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("</div>");
        builderContext.appendNewLine();
      }
    }
  }

  @Override
  protected void doBuildComponentTree(final Map<String, Object> rootMap, final TBuilderContext builderContext) {
    // Both branches build the same child. The flag is still cast and unboxed here, so it must hold
    // a Boolean.
    if (((Boolean) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("writeAccessible"))) {
      {
        Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
        childTemplateParameters.put("wrapper", (SingleBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper"));
        TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
        TemplateComponent childTemplateComponent;
        if (currentTemplateComponent != null) {
          String childTemplateName = "BuildDecorators";

          childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);

          if (childTemplateComponent != null) {
            childTemplateComponent.setTemplateParameters(childTemplateParameters);
          } else {
            childTemplateComponent = new BuildDecorators_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
          }
          // Inside this branch the current component is known to be non-null, so the child is
          // registered without a further check.
          currentTemplateComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
        } else {
          // With no parent, the map-only constructor gives the child the default template name
          // "BuildDecorators".
          childTemplateComponent = new BuildDecorators_HtmlTemplateComponent(childTemplateParameters);
        }

        // This call recurses into the child to build its component tree; nothing is rendered here.
        TemplateComponent.buildComponentTree(childTemplateComponent, builderContext);
      }
    } else {
      {
        Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
        childTemplateParameters.put("wrapper", (SingleBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper"));
        TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
        TemplateComponent childTemplateComponent;
        if (currentTemplateComponent != null) {
          String childTemplateName = "BuildDecorators";

          childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);

          if (childTemplateComponent != null) {
            childTemplateComponent.setTemplateParameters(childTemplateParameters);
          } else {
            childTemplateComponent = new BuildDecorators_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
          }
          currentTemplateComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
        } else {
          childTemplateComponent = new BuildDecorators_HtmlTemplateComponent(childTemplateParameters);
        }

        TemplateComponent.buildComponentTree(childTemplateComponent, builderContext);
      }
    }
  }
}
