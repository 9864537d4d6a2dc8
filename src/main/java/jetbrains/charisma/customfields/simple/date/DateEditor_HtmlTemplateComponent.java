/*
 * Renders and handles the editor for a date custom field on an issue. onEnter asks the custom
 * field type for a DateFieldWrapper bound to the "issue" and "cf" template parameters. It also
 * registers a callback that underlines the wrapper element on the client. Before each render, a
 * hook caches write access. renderTemplate then emits an outer div holding, when writable, a
 * hidden popup calendar input and a clear link, followed by a link that shows the current value.
 * Choosing a date or clicking clear writes through the wrapper and refreshes the parent template.
 * A date choice also sends script that sets the calendar's displayed text. Rendering and every
 * handler dereference wrapper, which stays null until onEnter assigns it.
 */
package jetbrains.charisma.customfields.simple.date;

import java.util.Map;

import jetbrains.charisma.smartui.dto.IssueRequestDataHolder;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.baseLanguage.dates.runtime.CompareType;
import jetbrains.mps.baseLanguage.dates.runtime.DateTimeOperations;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.javascript.runtime.escape.JsStringUtil;
import jetbrains.mps.webr.runtime.component.HtmlTemplate;
import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.InputValue;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.Widget;
import jetbrains.mps.webr.runtime.util.ContentBuilder;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.controller.ControllerOperations;
import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

public class DateEditor_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Resolved in onEnter from the "cf" and "issue" template parameters and shared by rendering, the
   * callback and all event handlers.
   */
  private DateFieldWrapper wrapper;
  /**
   * Snapshot of write access taken by the before-render hook. It drives only the "disabled" class
   * and the caret icon; the editable controls are gated by a fresh wrapper.isWriteAccessible()
   * call instead.
   */
  private boolean isWriteAccessible;

  public DateEditor_HtmlTemplateComponent(TemplateComponent __parentTemplateComponent, String __templateName, Map<String, Object> templateParameters) {
    super(null, __parentTemplateComponent, __templateName, templateParameters);
  }

  public DateEditor_HtmlTemplateComponent(TemplateComponent __parentTemplateComponent, String __templateName) {
    super(null, __parentTemplateComponent, __templateName);
  }

  public DateEditor_HtmlTemplateComponent(TemplateActionController __templateActionController, String __templateName, Map<String, Object> templateParameters) {
    super(__templateActionController, null, __templateName, templateParameters);
  }

  public DateEditor_HtmlTemplateComponent(TemplateActionController __templateActionController, TemplateComponent __parentTemplateComponent, String __templateName, Map<String, Object> templateParameters) {
    super(__templateActionController, __parentTemplateComponent, __templateName, templateParameters);
  }

  /**
   * Uses the template name "DateEditor" with no action controller and no parent, as the factory's
   * bare create() does.
   */
  public DateEditor_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "DateEditor", templateParameters);
  }

  public DateEditor_HtmlTemplateComponent() {
    super(null, null, "DateEditor");
  }

  /**
   * Sets the before-render hook and registers three event handlers; two of them listen to the same
   * dateChooser DateSelected event.
   */
  protected void initEventHandlers() {
    beforeRenderHandler = new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext __builderContext) {
        // Cached so the class attribute and the caret in one render agree on a single value.
        isWriteAccessible = wrapper.isWriteAccessible();
      }
    };
    final DateEditor_HtmlTemplateComponent __thisTemplateComponent = this;
    // Stores the chosen date, read as the Long event parameter "value", then queues a refresh of
    // the parent template so the new value is re-rendered there. The third argument makes the
    // handler run only while the wrapper reports write access at event time.
    addEventHandler(new TemplateEventHandler(this.getWidget("dateChooser").getEventName("DateSelected"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        wrapper.setValue((Long) ControllerOperations.getEventParameter("value", Long.class));
        Widget.addCommandResponseSafe(__thisTemplateComponent.getParentTemplateComponent(), HtmlTemplate.refresh(__thisTemplateComponent.getParentTemplateComponent()));
      }
    }, new _FunctionTypes._return_P0_E0<Boolean>() {
      public Boolean invoke() {
        return wrapper.isWriteAccessible();
      }
    }));
    addEventHandler(new TemplateEventHandler(this.getWidget("clearValue").getEventName("click"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // Null clears the stored value; after the refresh, renderTemplate omits the clear link,
        // because that link is only emitted for a non-null value.
        wrapper.setValue(null);
        Widget.addCommandResponseSafe(__thisTemplateComponent.getParentTemplateComponent(), HtmlTemplate.refresh(__thisTemplateComponent.getParentTemplateComponent()));
      }
    }, new _FunctionTypes._return_P0_E0<Boolean>() {
      public Boolean invoke() {
        return wrapper.isWriteAccessible();
      }
    }));
    // Second listener on the same DateSelected event, registered with no guard function. It
    // formats the chosen date with the wrapper's renderer and sends client script that sets that
    // text as the calendar's shown value.
    addEventHandler(new TemplateEventHandler(this.getWidget("dateChooser").getEventName("DateSelected"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // The anonymous function is invoked at once and only maps the Long to its presentation
        // string.
        String presentation = new _FunctionTypes._return_P1_E0<String, Long>() {
          public String invoke(Long date) {
            return wrapper.getValuePresentaion(date);
          }
        }.invoke((Long) ControllerOperations.getEventParameter("value", Long.class));
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(TBuilderContext __builderContext) {
            __builderContext.appendIndent();
            __builderContext.appendIndent();
            __builderContext.append("Webr.component.Calendar.safeSetValue(cr.findGlobal(\"");
            // Both the widget id and the presentation pass through JsStringUtil.stringLiteral,
            // which escapes them for the JavaScript string literals they are placed in.
            __builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(__builderContext.getCurrentTemplateComponent(), "dateChooser"))));
            __builderContext.append("\", []), \"");
            __builderContext.append(JsStringUtil.stringLiteral(presentation));
            __builderContext.append("\");");
            __builderContext.appendNewLine();
            __builderContext.appendNewLine();
          }
        }, false, __thisTemplateComponent)));
      }
    }));
  }

  protected void onEnter() {
    // The cast requires that the field type of "cf" yields a DateFieldWrapper; any other wrapper
    // type fails here with a ClassCastException.
    wrapper = (DateFieldWrapper) IssueRequestDataHolder.get().getCustomFieldType((Entity) getTemplateParameters().get("cf")).getFieldWrapper((Entity) getTemplateParameters().get("issue"), (Entity) getTemplateParameters().get("cf"));
    final DateEditor_HtmlTemplateComponent __thisTemplateComponent = this;
    // The message argument is not used: any invocation adds the red-wavy-underline class to the
    // dateCustomFieldWrapper element on the client.
    wrapper.registerCallback(new _FunctionTypes._void_P1_E0<String>() {
      public void invoke(String message) {
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(TBuilderContext __builderContext) {
            __builderContext.appendIndent();
            __builderContext.appendIndent();
            __builderContext.append("$(cr.findGlobal(\"");
            __builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(__builderContext.getCurrentTemplateComponent(), "dateCustomFieldWrapper"))));
            __builderContext.append("\", [])).addClass(\"red-wavy-underline\");");
            __builderContext.appendNewLine();
            __builderContext.appendNewLine();
          }
        }, false, __thisTemplateComponent)));
      }
    });
  }

  protected void renderTemplate(Map<String, Object> __rootMap, TBuilderContext __builderContext) {
    // The outer div's id, taken from the "id" parameter and the dateCustomFieldWrapper input name,
    // is registered as the element that refreshes replace.
    String id = ParameterUtil.getParameterString("id", __builderContext.getCurrentTemplateComponent().getFullLabeledInputName("dateCustomFieldWrapper"));
    setRefreshElementId(id);
    // When the component renders hidden, nothing else is emitted.
    if (tryRenderHidden(__rootMap, __builderContext, id)) {
      return;
    }

    __builderContext.appendIndent();
    __builderContext.append("<div");
    __builderContext.append(" cn=\"");
    __builderContext.append(__builderContext.getCurrentTemplateComponent().getRefPath("dateCustomFieldWrapper"));
    __builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(__builderContext);
    __builderContext.append(" id=\"");
    __builderContext.append(HtmlStringUtil.html(__builderContext.checkId("id", __builderContext.getCurrentTemplateComponent().getFullLabeledInputName("dateCustomFieldWrapper"))));
    __builderContext.append("\"");
    // The trailing space stays in the class string even when "disabled" is not appended.
    __builderContext.append(" class=\"cf-wrapper attribute ");
    if (!(isWriteAccessible)) {
      __builderContext.append("disabled");
    }
    __builderContext.append("\"");
    __builderContext.append(">");
    __builderContext.appendNewLine();
    __builderContext.increaseIndent();
    // The editable controls depend on a fresh write check here, not on the cached flag.
    if (wrapper.isWriteAccessible()) {

      __builderContext.appendIndent();
      __builderContext.append("<span");
      __builderContext.append(" class=\"cf-input-container\"");
      __builderContext.append(">");
      __builderContext.appendNewLine();
      __builderContext.increaseIndent();

      __builderContext.appendIndent();
      // Registers the wrapper's current value as the dateChooser input and gets back the Long used
      // for the value and valueId attributes below.
      final Long value = (Long) __builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue(wrapper.getValue()), ParameterUtil.getParameterStringWithPost(__builderContext.getCurrentTemplateComponent().getFullLabeledInputName("dateChooser"), false), false);
      __builderContext.appendIndent();
      __builderContext.append("<input");
      __builderContext.append(" name=\"");
      __builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPost(__builderContext.getCurrentTemplateComponent().getFullLabeledInputName("dateChooser"), false)));
      __builderContext.append("\"");
      __builderContext.append(" cn=\"");
      __builderContext.append(__builderContext.getCurrentTemplateComponent().getRefPath("dateChooser"));
      __builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(__builderContext);
      __builderContext.append(" id=\"");
      __builderContext.append(HtmlStringUtil.html(__builderContext.checkId("id", __builderContext.getCurrentTemplateComponent().getFullLabeledInputName("dateChooser"))));
      __builderContext.append("\"");
      // The input is read-only, one character wide and hidden, and is configured as a popup; bid
      // carries the HTML component id of the dateCustomField link.
      __builderContext.append(" readonly=\"true\"");
      __builderContext.append(" size=\"");
      __builderContext.append(HtmlStringUtil.html(1));
      __builderContext.append("\"");
      __builderContext.append(" class=\"jt-input ring-input\"");
      __builderContext.append(" style=\"display: none\"");
      __builderContext.append(" bid=\"");
      __builderContext.append(HtmlStringUtil.html(ParameterUtil.getHtmlComponentId(__builderContext.getCurrentTemplateComponent().getFullLabeledInputName("dateCustomField"))));
      // value holds the formatted text from getValuePresentaion, while valueId holds the raw Long
      // converted by the typeConvertManager bean.
      __builderContext.append("\" config=\"{popup: true}\" value=\"");
      __builderContext.append(HtmlStringUtil.html(new _FunctionTypes._return_P1_E0<String, Long>() {
        public String invoke(Long date) {
          return wrapper.getValuePresentaion(date);
        }
      }.invoke(value)));
      __builderContext.append("\" valueId=\"");
      __builderContext.append(HtmlStringUtil.html(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(value)));
      __builderContext.append("\"/>");
      __builderContext.appendNewLine();
      __builderContext.appendNewLine();
      __builderContext.decreaseIndent();
      __builderContext.appendIndent();
      __builderContext.append("</span>");
      __builderContext.appendNewLine();
      // The clear link appears only for a non-null stored value; the comparison uses
      // CompareType.NE against null at millisecond precision.
      if (DateTimeOperations.compare(wrapper.getValue(), CompareType.NE, null, org.joda.time.DateTimeFieldType.millisOfSecond())) {
        __builderContext.appendIndent();
        __builderContext.append("<a");
        __builderContext.append(" cn=\"");
        __builderContext.append(__builderContext.getCurrentTemplateComponent().getRefPath("clearValue"));
        __builderContext.append("\"");
        HtmlComponentUtil.addTemplateParamAttributes(__builderContext);
        __builderContext.append(" id=\"");
        __builderContext.append(HtmlStringUtil.html(__builderContext.checkId("id", __builderContext.getCurrentTemplateComponent().getFullLabeledInputName("clearValue"))));
        __builderContext.append("\"");
        __builderContext.append(" title=\"");
        // The tooltip comes from the localized key "DateEditor.Clear".
        __builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("DateEditor.Clear", __builderContext)));
        __builderContext.append("\"");
        __builderContext.append(" class=\"clearValue\"");
        __builderContext.append(" href=\"javascript:void(0)\">&times;</a>");
        __builderContext.appendNewLine();
      }
    }
    // The value link is emitted whether or not the field is writable.
    __builderContext.appendIndent();
    __builderContext.append("<a");
    __builderContext.append(" cn=\"");
    __builderContext.append(__builderContext.getCurrentTemplateComponent().getRefPath("dateCustomField"));
    __builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(__builderContext);
    __builderContext.append(" id=\"");
    __builderContext.append(HtmlStringUtil.html(__builderContext.checkId("id", __builderContext.getCurrentTemplateComponent().getFullLabeledInputName("dateCustomField"))));
    __builderContext.append("\"");
    __builderContext.append(" title=\"");
    // The field name and the value presentation are HTML-escaped before they are passed to the
    // two-argument message, and the localized result is escaped again.
    __builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("DateEditor.{0}_{1}", __builderContext, HtmlStringUtil.html(wrapper.getFieldNamePresentation()), HtmlStringUtil.html(wrapper.getPresentation()))));
    __builderContext.append("\"");
    __builderContext.append(" class=\"cf-value\"");
    __builderContext.append(" href=\"javascript:void(0)\">");
    __builderContext.appendNewLine();
    __builderContext.increaseIndent();
    __builderContext.appendIndent();
    __builderContext.append(HtmlStringUtil.html(wrapper.getPresentation()));
    // The caret icon follows the cached flag, not the fresh check made above.
    if (isWriteAccessible) {
      __builderContext.append("<span class=\"ring-font-icon ring-font-icon_caret-down\"></span>");
    }
    __builderContext.appendNewLine();
    __builderContext.decreaseIndent();
    __builderContext.appendIndent();
    __builderContext.append("</a>");
    __builderContext.appendNewLine();
    __builderContext.decreaseIndent();
    __builderContext.appendIndent();
    __builderContext.append("</div>");
    __builderContext.appendNewLine();
  }
}
