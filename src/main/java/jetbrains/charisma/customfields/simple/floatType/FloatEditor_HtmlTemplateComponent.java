/*
 * Renders and drives an inline editor for one float custom field of an issue. onEnter looks up the
 * field wrapper from the "cf" and "issue" template parameters and registers an error callback on
 * it. renderTemplate then writes the static markup from that wrapper: a writable field gets an
 * editor placeholder span and a content div, and a read-only field gets a plain link. The event
 * handlers answer client events with JavaScript eval responses that install a text input, refresh
 * the displayed value, or clear it. The wrapper field is shared by all of these and is only set in
 * onEnter, so rendering and every handler depend on onEnter having run first.
 */
package jetbrains.charisma.customfields.simple.floatType;

import java.util.Map;

import jetbrains.charisma.smartui.dto.IssueRequestDataHolder;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.javascript.runtime.escape.JsStringUtil;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.BoundValue;
import jetbrains.mps.webr.runtime.templateComponent.ITemplateComponentProvider;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.ValuePopulator;
import jetbrains.mps.webr.runtime.templateComponent.Widget;
import jetbrains.mps.webr.runtime.util.ContentBuilder;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

public class FloatEditor_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Set in onEnter and read by rendering, getTitle and every handler; it stays null until onEnter
   * runs.
   */
  private FloatFieldWrapper wrapper;
  public FloatEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public FloatEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }
  public FloatEditor_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public FloatEditor_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }
  /**
   * With no parent or controller given, the template name is fixed to "FloatEditor"; the
   * no-argument constructor below does the same without parameters.
   */
  public FloatEditor_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "FloatEditor", templateParameters);
  }

  public FloatEditor_HtmlTemplateComponent() {
    super(null, null, "FloatEditor");
  }

  @Override
  protected void initEventHandlers() {
    // A click on the clear link stores null through the wrapper. The handler also receives a
    // Boolean function that returns whether the wrapper is write-accessible. The link itself is
    // only rendered when a value is present.
    addEventHandler(new TemplateEventHandler(getWidget("clearValue").getEventName("click"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        FloatEditor_HtmlTemplateComponent.this.wrapper.setValue(null);
      }
    }, new _FunctionTypes._return_P0_E0<Boolean>() {
      public Boolean invoke() {
        return FloatEditor_HtmlTemplateComponent.this.wrapper.isWriteAccessible();
      }
    }
    ));
    // On "createeditor" from the placeholder span, this replies with script that finds the span's
    // client widget and calls setEditor with the HTML of a text input. The HTML is built by a
    // nested ContentBuilder and passed through JsStringUtil.stringLiteral, so quotes and line
    // breaks in the markup stay inside the JavaScript string.
    addEventHandler(new TemplateEventHandler(getWidget("floatContentInlineEditor").getEventName("createeditor"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        FloatEditor_HtmlTemplateComponent.this.addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(TBuilderContext builderContext) {
            builderContext.appendIndent();
            builderContext.appendIndent();
            builderContext.append("cr.findGlobal(\"");
            builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "floatContentInlineEditor"))));
            builderContext.append("\", []).setEditor(\"");
            builderContext.append(JsStringUtil.stringLiteral(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
              public void invoke(TBuilderContext builderContext) {
                builderContext.appendIndent();
                builderContext.append("<input");
                builderContext.append(" name=\"");
                // The name is the labeled "floatValue" input name with the post marker, so the
                // posted text comes back under the name that registerInputValue binds below.
                builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("floatValue"))));
                builderContext.append("\"");
                builderContext.append(" cn=\"");
                builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("floatValue"));
                builderContext.append("\"");
                HtmlComponentUtil.addTemplateParamAttributes(builderContext);
                builderContext.append(" id=\"");
                builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("floatValue"))));
                builderContext.append("\"");
                builderContext.append(" class=\"jt-input cf-input\"");
                builderContext.append(" type=\"text\" value=\"");
                // registerInputValue renders the wrapper's current value as the input's initial
                // text. It attaches a populator that reads the posted parameter as a Float and
                // writes it back through setValue, which is how an edit reaches the field.
                builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(FloatEditor_HtmlTemplateComponent.this.wrapper.getValue(), new ValuePopulator() {
                  public void populate(BoundValue boundValue, ITemplateComponentProvider provider) {
                    // The raw BoundValue is narrowed to BoundValue<Float> with an unchecked cast.
                    // The Float conversion itself happens in getParameterValue(Float.class).
                    BoundValue<Float> typedBoundValue = (BoundValue) boundValue;
                    FloatEditor_HtmlTemplateComponent.this.wrapper.setValue((Float) typedBoundValue.getParameterValue(Float.class));
                  }
                }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("floatValue"), true), false)));
                builderContext.append("\"/>");
                builderContext.appendNewLine();
              }
            }, false, FloatEditor_HtmlTemplateComponent.this)));
            builderContext.append("\");");
            builderContext.appendNewLine();
            builderContext.appendNewLine();
          }
        }, false, FloatEditor_HtmlTemplateComponent.this)));
      }
    }
    ));
    // On "submit", this replies with script that looks up the InlineEditor attached to the same
    // span and replaces its presentation. The new presentation is the content div rendered from
    // the wrapper's value at the moment this handler runs.
    addEventHandler(new TemplateEventHandler(getWidget("floatContentInlineEditor").getEventName("submit"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        FloatEditor_HtmlTemplateComponent.this.addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(TBuilderContext builderContext) {
            builderContext.appendIndent();
            builderContext.appendIndent();
            builderContext.append("var editor = Webr.component.InlineEditor.getInlineEditor(cr.findGlobal(\"");
            builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "floatContentInlineEditor"))));
            builderContext.append("\", []));");
            builderContext.appendNewLine();
            builderContext.appendIndent();
            // The generated script only calls setPresentation when the client actually has an
            // editor for the widget.
            builderContext.append("if (editor) {");
            builderContext.appendNewLine();
            builderContext.increaseIndent();
            builderContext.appendIndent();
            builderContext.append("editor.setPresentation(\"");
            builderContext.append(JsStringUtil.stringLiteral(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
              public void invoke(TBuilderContext builderContext) {
                builderContext.appendIndent();
                // This markup repeats the content div from renderTemplate, minus some indentation
                // and line breaks, so changes to the displayed value have to be made in both
                // places to keep them in step.
                builderContext.append("<div");
                builderContext.append(" cn=\"");
                builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("floatContent"));
                builderContext.append("\"");
                HtmlComponentUtil.addTemplateParamAttributes(builderContext);
                builderContext.append(" id=\"");
                builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("floatContent"))));
                builderContext.append("\"");
                builderContext.append(" class=\"cf-wrapper\"");
                builderContext.append(">");
                // Just as in renderTemplate, the clear link appears only when a value is set, so
                // an empty field offers nothing to clear.
                if (FloatEditor_HtmlTemplateComponent.this.wrapper.getValue() != null) {
                  builderContext.append("<a");
                  builderContext.append(" cn=\"");
                  builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("clearValue"));
                  builderContext.append("\"");
                  HtmlComponentUtil.addTemplateParamAttributes(builderContext);
                  builderContext.append(" id=\"");
                  builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("clearValue"))));
                  builderContext.append("\"");
                  builderContext.append(" title=\"");
                  // The localized title for the clear link is looked up with the builder context
                  // as its single message argument.
                  builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("FloatEditor.Clear", new Object[]{builderContext})));
                  builderContext.append("\"");
                  builderContext.append(" class=\"clearValue\"");
                  builderContext.append(" href=\"javascript:void(0)\">&times;</a>");
                }
                builderContext.append(HtmlStringUtil.html(FloatEditor_HtmlTemplateComponent.this.wrapper.getPresentation()));
                builderContext.append("</div>");
                builderContext.appendNewLine();
              }
            }, false, FloatEditor_HtmlTemplateComponent.this)));
            builderContext.append("\");");
            builderContext.appendNewLine();
            builderContext.decreaseIndent();
            builderContext.appendIndent();
            builderContext.append("}");
            builderContext.appendNewLine();
            builderContext.appendNewLine();
            builderContext.appendNewLine();
          }
        }, false, FloatEditor_HtmlTemplateComponent.this)));
      }
    }
    ));
  }

  @Override
  protected void onEnter() {
    // The field type comes from IssueRequestDataHolder using the "cf" entity, and its wrapper for
    // this issue and field is cast to FloatFieldWrapper. If "cf" is not a float field, that cast
    // throws a ClassCastException.
    wrapper = (FloatFieldWrapper) IssueRequestDataHolder.get().getCustomFieldType((Entity) getTemplateParameters().get("cf")).getFieldWrapper((Entity) getTemplateParameters().get("issue"), (Entity) getTemplateParameters().get("cf"));
    // it holds this component so the callback can add its response to this instance.
    final FloatEditor_HtmlTemplateComponent it = this;
    // When the wrapper invokes the callback, this component queues script that adds the
    // "red-wavy-underline" class to the outer floatField div, located by its widget id. The
    // message text is not placed into the script.
    wrapper.registerCallback(new _FunctionTypes._void_P1_E0<String>() {
      public void invoke(String message) {
        it.addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(TBuilderContext builderContext) {
            builderContext.appendIndent();
            builderContext.appendIndent();
            builderContext.append("$(cr.findGlobal(\"");
            builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "floatField"))));
            builderContext.append("\", [])).addClass(\"red-wavy-underline\");");
            builderContext.appendNewLine();
            builderContext.appendNewLine();
          }
        }, false, it)));
      }
    });
  }

  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    // The outer floatField div is the refresh element, so a refresh replaces the whole editor. If
    // tryRenderHidden returns true, it has already handled the output and nothing further is
    // written.
    String id = ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("floatField"));
    setRefreshElementId(id);
    if (tryRenderHidden(rootMap, builderContext, id)) {
      return;
    }
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("floatField"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("floatField"))));
    builderContext.append("\"");
    builderContext.append(" title=\"");
    // The tooltip comes from getTitle, which combines the field's name with the presentation of
    // its value.
    builderContext.append(HtmlStringUtil.html(((FloatEditor_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).getTitle()));
    builderContext.append("\"");
    // The class list always has a trailing space. "disabled" is appended only when the wrapper
    // denies write access; otherwise the space is followed directly by the closing quote.
    builderContext.append(" class=\"attribute cf-wrapper ");
    if (!wrapper.isWriteAccessible()) {
      builderContext.append("disabled");
    }
    builderContext.append("\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    // The writable branch renders an empty placeholder span that the createeditor handler later
    // fills, followed by the content div that shows the current value.
    if (wrapper.isWriteAccessible()) {
      builderContext.appendIndent();
      builderContext.append("<span");
      builderContext.append(" class=\"cf-input-container\"");
      builderContext.append(">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      builderContext.appendIndent();
      builderContext.append("<span");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("floatContentInlineEditor"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("floatContentInlineEditor"))));
      builderContext.append("\"");
      // The pid attribute carries the floatContent id and eid the floatValue id, the same ids
      // given to the content div and to the input that createeditor produces.
      builderContext.append(" pid=\"");
      builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("floatContent"))));
      builderContext.append("\" eid=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("floatValue"))));
      builderContext.append("\"></span>");
      builderContext.appendNewLine();
      builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</span>");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append("<div");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("floatContent"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("floatContent"))));
      builderContext.append("\"");
      builderContext.append(" class=\"cf-wrapper\"");
      builderContext.append(">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      // A clear link is written only when a value exists. Its id and ref path come from
      // "clearValue", which matches the widget name the click handler is registered on.
      if (wrapper.getValue() != null) {
        builderContext.appendIndent();
        builderContext.append("<a");
        builderContext.append(" cn=\"");
        builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("clearValue"));
        builderContext.append("\"");
        HtmlComponentUtil.addTemplateParamAttributes(builderContext);
        builderContext.append(" id=\"");
        builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("clearValue"))));
        builderContext.append("\"");
        builderContext.append(" title=\"");
        builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("FloatEditor.Clear", new Object[]{builderContext})));
        builderContext.append("\"");
        builderContext.append(" class=\"clearValue\"");
        builderContext.append(" href=\"javascript:void(0)\">&times;</a>");
        builderContext.appendNewLine();
      }
      builderContext.appendIndent();
      // The value's presentation is HTML-escaped before output, both here and in the submit
      // handler.
      builderContext.append(HtmlStringUtil.html(wrapper.getPresentation()));
      builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</div>");
      builderContext.appendNewLine();
    } else {
      builderContext.appendIndent();
      builderContext.append("<a");
      builderContext.append(" title=\"");
      builderContext.append(HtmlStringUtil.html(((FloatEditor_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).getTitle()));
      builderContext.append("\"");
      builderContext.append(" class=\"cf-value\"");
      builderContext.append(" href=\"javascript:void(0)\">");
      builderContext.append(HtmlStringUtil.html(wrapper.getPresentation()));
      builderContext.append("</a>");
      builderContext.appendNewLine();
    }
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
  }

  /**
   * Builds a localized message whose two arguments are the field name presentation and the value
   * presentation, in that order.
   */
  private String getTitle() {
    return ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("FloatEditor.{0}_colon_{1}", new Object[]{wrapper.getFieldNamePresentation(), wrapper.getPresentation()});
  }
}
