// Stand-in for the host's colour picker template (jetbrains.charisma.smartui.colorPicker): the colour indexes to
// choose from, each a link showing the sample letter in that colour; the event "<path>color:select" with the
// parameter "index" hands the chosen index to the "setter" parameter.
package jetbrains.charisma.smartui.colorPicker;

import java.util.Map;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import webr.framework.controller.ControllerOperations;
import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

public class IndexedColorPicker_HtmlTemplateComponent extends TemplateComponent {
  /** The number of colour indexes of the host's palette. */
  public static final int COLORS = jetbrains.youtrack.core.color.IndexedPallet.values().length;

  public IndexedColorPicker_HtmlTemplateComponent(TemplateComponent parent, String templateName, Map<String, Object> templateParameters) {
    super(null, parent, templateName, templateParameters);
  }

  public IndexedColorPicker_HtmlTemplateComponent(TemplateActionController controller, TemplateComponent parent, String templateName, Map<String, Object> templateParameters) {
    super(controller, parent, templateName, templateParameters);
  }

  public IndexedColorPicker_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "IndexedColorPicker", templateParameters);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void initEventHandlers() {
    addEventHandler(new TemplateEventHandler(getWidget("color").getEventName("select"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        ((_FunctionTypes._void_P1_E0<Integer>) getTemplateParameters().get("setter")).invoke(ControllerOperations.getEventParameter("index", Integer.class));
      }
    }));
  }

  @Override
  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    Object current = getTemplateParameters().get("current");
    builderContext.append("<span class=\"" + HtmlStringUtil.html(getTemplateParameters().get("cssClass")) + "\" id=\"" + HtmlStringUtil.html(getFullLabeledInputName("color")) + "\">");
    for (int i = 0; i < COLORS; i++) {
      builderContext.append("<a class=\"color-fg-" + i + (Integer.valueOf(i).equals(current) ? " selected" : "") + "\" href=\"javascript:void(0)\">"
        + HtmlStringUtil.html(getTemplateParameters().get("sampleLetter")) + "</a>");
    }
    builderContext.append("</span>");
  }
}
