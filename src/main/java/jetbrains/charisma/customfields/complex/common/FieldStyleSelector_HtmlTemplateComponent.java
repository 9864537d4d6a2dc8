/*
 * Embeds an indexed color picker child with ref name "cp" and ties its selection to this
 * component's "index" template parameter. renderTemplate and doBuildComponentTree build the same
 * child parameters: sample letter "c", the current index from "index", a setter from
 * createColorSetter and a fixed CSS class. Each reuses the "cp" child left from the previous build
 * when there is one and replaces its parameters; otherwise it creates a new picker. When the
 * picker calls the setter, the chosen Integer is written into "index", which the next build passes
 * back as "current".
 */
package jetbrains.charisma.customfields.complex.common;

import java.util.Map;

import jetbrains.charisma.smartui.colorPicker.IndexedColorPicker_HtmlTemplateComponent;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import webr.framework.textBuilder.TBuilderContext;

public class FieldStyleSelector_HtmlTemplateComponent extends TemplateComponent {

  public FieldStyleSelector_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public FieldStyleSelector_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public FieldStyleSelector_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public FieldStyleSelector_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  public FieldStyleSelector_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "FieldStyleSelector", templateParameters);
  }

  public FieldStyleSelector_HtmlTemplateComponent() {
    super(null, null, "FieldStyleSelector");
  }

  @Override
  protected void renderTemplate(Map<String, Object> rootMap, final TBuilderContext builderContext) {
    // The picker's markup sits on its own indented line, closed by the newline after the block.
    builderContext.appendIndent();

    {
      TemplateComponent childTemplateComponent;
      Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
      childTemplateParameters.put("sampleLetter", "c");
      // "index" is cast to Integer, so a value of another type throws ClassCastException. A
      // missing index is passed on as null.
      childTemplateParameters.put("current", ((Integer) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("index")));
      // The current component is cast to this class so the setter writes into this component's
      // parameters, not the child's.
      childTemplateParameters.put("setter", ((FieldStyleSelector_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).createColorSetter());
      childTemplateParameters.put("cssClass", "watchFolderDlg__picker");

      TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
      if (currentTemplateComponent != null) {
        String childTemplateName = "cp";
        // The child registered under "cp" in the previous build is kept as the same instance, and
        // only its parameter map is replaced.
        childTemplateComponent = (TemplateComponent) builderContext.getOldChildTemplateComponent(childTemplateName);
        if (childTemplateComponent == null) {
          childTemplateComponent = new IndexedColorPicker_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
        } else {
          childTemplateComponent.setTemplateParameters(childTemplateParameters);
        }
      } else {
        // Without a current component, the picker is built detached, with no controller, parent or
        // name.
        childTemplateComponent = new IndexedColorPicker_HtmlTemplateComponent(null, null, null, childTemplateParameters);
      }
      // The ref name is set in both branches, including the detached one.
      childTemplateComponent.setRefName("cp");

      TemplateComponent parentComponent = builderContext.getCurrentTemplateComponent();
      if (parentComponent != null) {
        // The child is registered with the current component under its template name only when a
        // current component exists.
        parentComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
      }

      // Renders the child's markup into the same builder context, between the indent and the
      // newline.
      TemplateComponent.buildTemplateComponent(childTemplateComponent, builderContext);
    }

    builderContext.appendNewLine();
  }

  @Override
  protected void doBuildComponentTree(Map<String, Object> rootMap, final TBuilderContext builderContext) {
    {
      TemplateComponent childTemplateComponent;
      Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
      childTemplateParameters.put("sampleLetter", "c");
      // Mirrors the parameters built in renderTemplate, so tree building and rendering give the
      // picker the same values.
      childTemplateParameters.put("current", ((Integer) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("index")));
      childTemplateParameters.put("setter", ((FieldStyleSelector_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).createColorSetter());
      childTemplateParameters.put("cssClass", "watchFolderDlg__picker");

      TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
      if (currentTemplateComponent != null) {
        String childTemplateName = "cp";

        childTemplateComponent = (TemplateComponent) builderContext.getOldChildTemplateComponent(childTemplateName);
        if (childTemplateComponent != null) {
          childTemplateComponent.setTemplateParameters(childTemplateParameters);
        } else {
          childTemplateComponent = new IndexedColorPicker_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
        }

        // Unlike renderTemplate, registration happens only in the non-null branch, and no ref name
        // is set here.
        currentTemplateComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
      } else {
        // The detached case uses the picker constructor that takes only the parameter map.
        childTemplateComponent = new IndexedColorPicker_HtmlTemplateComponent(childTemplateParameters);
      }

      // Builds the child's component tree instead of writing markup.
      TemplateComponent.buildComponentTree(childTemplateComponent, builderContext);
    }

  }

  /**
   * Returns a callback that stores its argument as this component's "index" parameter. Example: a
   * pick of 3 sets "index" to 3, which the next build passes to the picker as "current".
   */
  public _FunctionTypes._void_P1_E0<? super Integer> createColorSetter() {
    return new _FunctionTypes._void_P1_E0<Integer>() {

      public void invoke(Integer index) {
        FieldStyleSelector_HtmlTemplateComponent.this.getTemplateParameters().put("index", index);
      }
    };
  }
}
