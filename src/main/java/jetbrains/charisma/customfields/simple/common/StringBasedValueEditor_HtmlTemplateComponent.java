/*
 * Renders and runs the inline text editor for one string-based custom field of an issue. onEnter
 * builds the wrapper from the "cf" and "issue" template parameters, and every other method reads
 * that wrapper, so onEnter has to run first. renderTemplate writes a read-only link or, for a
 * writable field, an empty inline-editor span plus a content div. The browser then gets JavaScript
 * eval responses: createeditor supplies the text input, and submit swaps in freshly rendered
 * content. The methodCall_submit handler passes the typed text to the wrapper; a
 * ValueParseException becomes a highlighted tip, and wrapper callbacks add a red wavy underline to
 * the field.
 */
package jetbrains.charisma.customfields.simple.common;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;

import java.util.Map;

import jetbrains.charisma.persistence.customfields.AbstractCustomFieldPrototypeImpl;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.webr.htmlComponent.bl.HtmlTextComponent;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.javascript.runtime.escape.JsStringUtil;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.InputValue;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.Widget;
import jetbrains.mps.webr.runtime.util.ContentBuilder;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import webr.framework.controller.ControllerOperations;
import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

public class StringBasedValueEditor_HtmlTemplateComponent extends TemplateComponent {

  /**
   * Raw-typed wrapper for the field being edited. onEnter assigns it, and rendering, the
   * JavaScript responses and submit all read it, so it stays null until onEnter has run.
   */
  private StringBasedFieldWrapper wrapper;

  /**
   * The constructors differ only in which of action controller, parent component and parameter map
   * they forward; the map-only and no-argument forms use the fixed template name
   * StringBasedValueEditor.
   */
  public StringBasedValueEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public StringBasedValueEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public StringBasedValueEditor_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public StringBasedValueEditor_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, final Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  public StringBasedValueEditor_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "StringBasedValueEditor", templateParameters);
  }

  public StringBasedValueEditor_HtmlTemplateComponent() {
    super(null, null, "StringBasedValueEditor");
  }

  /**
   * Registers three handlers. Two are keyed to events of the contentInlineEditor widget and reply
   * with script for the browser to evaluate. The third is keyed to methodCall_submit and applies
   * the entered value on the server.
   */
  protected void initEventHandlers() {

    // On createeditor, replies with script that finds the inline-editor widget by its id and calls
    // setEditor with the HTML of a text input.
    addEventHandler(new TemplateEventHandler(getWidget("contentInlineEditor").getEventName("createeditor"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(TBuilderContext builderContext) {
            builderContext.appendIndent();
            builderContext.appendIndent();
            // The widget id goes through JsStringUtil.stringLiteral because it is placed inside
            // the double-quoted argument of cr.findGlobal.
            builderContext.append("cr.findGlobal(\"");
            builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "contentInlineEditor"))));
            builderContext.append("\", []).setEditor(\"");
            // The input markup is rendered into its own string first, then escaped as a whole so
            // it can sit inside the double quotes of the setEditor call.
            builderContext.append(JsStringUtil.stringLiteral(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
              public void invoke(TBuilderContext builderContext) {
                {
                  builderContext.appendIndent();
                  builderContext.append("<input");
                  builderContext.append(" name=\"");
                  // The name is the labeled input name for "value", and submit later reads the
                  // posted text through the "value" widget.
                  builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("value"))));
                  builderContext.append("\"");
                  builderContext.append(" cn=\"");
                  builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("value"));
                  builderContext.append("\"");
                  HtmlComponentUtil.addTemplateParamAttributes(builderContext);
                  builderContext.append(" id=\"");
                  // The id is built by checkId from the same "value" label as the eid attribute
                  // that renderTemplate writes on the inline-editor span.
                  builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("value")})));
                  builderContext.append("\"");
                  builderContext.append(" class=\"jt-input cf-input\"");
                  builderContext.append(" type=\"text\" value=\"");
                  // Pre-fills the box with the wrapper's current short presentation and registers
                  // it as the initial value under the posted parameter name; the string this
                  // returns is HTML-escaped for the value attribute.
                  builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue(wrapper.getPresentation()), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("value"), true), false)));
                  builderContext.append("\"/>");
                  builderContext.appendNewLine();
                }
              }
            }, false, StringBasedValueEditor_HtmlTemplateComponent.this)));
            builderContext.append("\");");
            builderContext.appendNewLine();
            builderContext.appendNewLine();
          }
        }, false, StringBasedValueEditor_HtmlTemplateComponent.this)));
      }
    }));

    // On submit, replies with script that looks up the InlineEditor attached to the widget. Only
    // if one is found does it replace the displayed presentation with a freshly rendered content
    // div; otherwise the update is skipped.
    addEventHandler(new TemplateEventHandler(getWidget("contentInlineEditor").getEventName("submit"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(TBuilderContext builderContext) {
            builderContext.appendIndent();
            builderContext.appendIndent();
            builderContext.append("var editor = Webr.component.InlineEditor.getInlineEditor(cr.findGlobal(\"");
            builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "contentInlineEditor"))));
            builderContext.append("\", []));");
            builderContext.appendNewLine();
            builderContext.appendIndent();
            builderContext.append("if (editor) {");
            builderContext.appendNewLine();
            builderContext.increaseIndent();
            builderContext.appendIndent();
            builderContext.append("editor.setPresentation(\"");
            builderContext.append(JsStringUtil.stringLiteral(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
              public void invoke(TBuilderContext builderContext) {
                {
                  builderContext.appendIndent();
                  // The content div repeats the markup that renderTemplate writes for writable
                  // fields, with the same cn, id label and class, so the refreshed view matches
                  // the first render.
                  builderContext.append("<div");
                  builderContext.append(" cn=\"");
                  builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("content"));
                  builderContext.append("\"");
                  HtmlComponentUtil.addTemplateParamAttributes(builderContext);
                  builderContext.append(" id=\"");
                  builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("content")})));
                  builderContext.append("\"");
                  builderContext.append(" class=\"cf-wrapper\"");
                  builderContext.append(">");
                  builderContext.append(wrapper.getFullPresentation());
                  builderContext.append("</div>");
                  builderContext.appendNewLine();
                }
              }
            }, false, StringBasedValueEditor_HtmlTemplateComponent.this)));
            builderContext.append("\");");
            builderContext.appendNewLine();
            builderContext.decreaseIndent();
            builderContext.appendIndent();
            builderContext.append("}");
            builderContext.appendNewLine();
            builderContext.appendNewLine();
            builderContext.appendNewLine();
          }
        }, false, StringBasedValueEditor_HtmlTemplateComponent.this)));
      }
    }));

    // Unlike the two handlers above, this one writes no script itself; it only calls submit, which
    // reports a rejected value through a highlight response.
    addEventHandler(new TemplateEventHandler(getEventPath("methodCall_submit")) {
      public void handle() {
        submit();
      }
    });

  }

  /**
   * Resolves the wrapper: it follows the field's prototype link to its persistent class, asks that
   * class for the field type, and lets the type build the wrapper for this issue and field. The
   * cast means the type must return a StringBasedFieldWrapper, or a ClassCastException is thrown
   * here.
   */
  protected void onEnter() {

    // getType receives the same prototype entity that selected the persistent class, and
    // getFieldWrapper receives the issue and cf parameters unchanged.
    this.wrapper = (StringBasedFieldWrapper) ((AbstractCustomFieldPrototypeImpl) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne((Entity) getTemplateParameters().get("cf"), "prototype"), "AbstractCustomFieldPrototype"))
      .getType(AssociationSemantics.getToOne((Entity) getTemplateParameters().get("cf"), "prototype"))
      .getFieldWrapper(((Entity) getTemplateParameters().get("issue")), ((Entity) getTemplateParameters().get("cf")));

    // The callback is an anonymous class, so this component is kept in a local and can receive
    // responses whenever the wrapper calls back.
    final StringBasedValueEditor_HtmlTemplateComponent it = this;
    wrapper.registerCallback(new _FunctionTypes._void_P1_E0<String>() {
      public void invoke(final String message) {
        {
          // Each callback adds script that puts the red-wavy-underline class on the issueField
          // container, found by its widget id.
          it.addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
            public void invoke(TBuilderContext builderContext) {
              builderContext.appendIndent();
              builderContext.appendIndent();
              builderContext.append("$(cr.findGlobal(\"");
              builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "issueField"))));
              builderContext.append("\", [])).addClass(\"red-wavy-underline\");");
              builderContext.appendNewLine();
              builderContext.appendNewLine();
            }
          }, false, it)));
        }
      }
    });

  }

  /**
   * Writes the field container div. Its id also becomes the refresh element id, and
   * tryRenderHidden may end rendering right after that id is set.
   */
  protected void renderTemplate(final Map<String, Object> rootMap, TBuilderContext builderContext) {
    // Computed before anything is written, from the same issueField label that the container div's
    // id is built from below.
    final String id = ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("issueField")});
    setRefreshElementId(id);

    // When tryRenderHidden reports that it handled the output, nothing more is written, but the
    // refresh element id set above still applies.
    if (tryRenderHidden(rootMap, builderContext, id)) {
      return;
    }

    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("issueField"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("issueField")})));
    builderContext.append("\"");
    builderContext.append(" title=\"");
    // The tooltip joins field name and value; for example, a field named Build with value 1.2
    // gives the title "Build: 1.2", escaped for the attribute.
    builderContext.append(HtmlStringUtil.html(wrapper.getFieldNamePresentation() + ": " + wrapper.getPresentation()));
    builderContext.append("\"");
    builderContext.append(" class=\"attribute cf-wrapper ");
    // Only a non-writable field gets the disabled class. The trailing space after cf-wrapper keeps
    // it a separate class name, so a writable field's class simply ends in that space.
    if (!(wrapper.isWriteAccessible())) {
      builderContext.append("disabled");
    }
    builderContext.append("\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    // A writable field gets the inline-editor span followed by the content div; any other field
    // gets only a link showing the value.
    if (wrapper.isWriteAccessible()) {
      builderContext.appendIndent();
      builderContext.append("<span");
      builderContext.append(" class=\"cf-input-container\"");
      builderContext.append(">");
      builderContext.appendIndent();
      builderContext.append("<span");
      // This span is rendered empty, and the text input reaches it only through the createeditor
      // response.
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("contentInlineEditor"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("contentInlineEditor")})));
      builderContext.append("\"");
      builderContext.append(" pid=\"");
      // pid names the content div using plain getParameterString, while eid goes through checkId
      // for the "value" input that createeditor produces.
      builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("content")})));
      builderContext.append("\" eid=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("value")})));
      builderContext.append("\"></span>");
      builderContext.appendNewLine();
      builderContext.append("</span>");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append("<div");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("content"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("content")})));
      builderContext.append("\"");
      builderContext.append(" class=\"cf-wrapper\"");
      builderContext.append(">");
      builderContext.append(wrapper.getFullPresentation());
      builderContext.append("</div>");
      builderContext.appendNewLine();
    } else {
      builderContext.appendIndent();
      builderContext.append("<a");
      builderContext.append(" class=\"cf-value\"");
      builderContext.append(" href=\"");
      // The javascript:void(0) href does nothing when clicked, so the read-only value looks like a
      // link but does not navigate.
      builderContext.append(HtmlStringUtil.html("javascript:void(0)"));
      builderContext.append("\">");
      builderContext.append(wrapper.getFullPresentation());
      builderContext.append("</a>");
      builderContext.appendNewLine();
    }
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
  }

  /**
   * Reads the posted text of the value input and hands it to the wrapper. A ValueParseException is
   * not rethrown; instead, a highlight carrying the exception's tip is attached to the value
   * widget.
   */
  private void submit() {
    // The labeled input value is fetched as a String by the value widget's id, the same widget
    // whose input createeditor rendered.
    String value = (String) ControllerOperations.getLabeledInputValue(getWidget(ParameterUtil.getParameterString("value")).getWidgetId(), String.class);

    try {
      wrapper.setValueString(value);
    } catch (ValueParseException ex) {
      Widget.addCommandResponseSafe(
          getWidget(ParameterUtil.getParameterString("value")),
          HtmlTextComponent.highlight(getWidget(ParameterUtil.getParameterString("value")).getWidgetId(), ex.getTip()));
    }
  }

}
