/*
 * Renders and serves an inline text editor for one string custom field of an issue. onEnter builds
 * a StringFieldWrapper from the "cf" and "issue" template parameters and registers a callback that
 * marks the container with a red wavy underline. renderTemplate writes a container holding the
 * value's presentation and, only for writable fields, a span that anchors the inline editor. Two
 * handlers on that span answer with JavaScript eval responses: "createeditor" injects a text input
 * bound to the wrapper, and "submit" swaps in freshly rendered presentation markup. The wrapper
 * field is set in onEnter and read by rendering and both handlers.
 */
package jetbrains.charisma.customfields.simple.string;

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

@SuppressWarnings("all")
public class TextEditor_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Set in onEnter; rendering and the event handlers all read it, so they rely on onEnter having
   * run.
   */
  private StringFieldWrapper wrapper;

  /**
   * Each constructor forwards to TemplateComponent; the two without a resName use "TextEditor",
   * and those without a parent or action controller pass null for it.
   */
  public TextEditor_HtmlTemplateComponent(final TemplateComponent parentTemplateComponent, String resName, final Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, resName, templateParameters);
  }

  public TextEditor_HtmlTemplateComponent(final TemplateComponent parentTemplateComponent, String resName) {
    super(null, parentTemplateComponent, resName);
  }

  public TextEditor_HtmlTemplateComponent(final TemplateActionController actionController, final String resName, final Map<String, Object> templateParameters) {
    super(actionController, null, resName, templateParameters);
  }

  public TextEditor_HtmlTemplateComponent(final TemplateActionController actionController, final TemplateComponent parentTemplateComponent, String resName, final Map<String, Object> templateParameters) {
    super(actionController, parentTemplateComponent, resName, templateParameters);
  }

  public TextEditor_HtmlTemplateComponent(final Map<String, Object> templateParameters) {
    super(null, null, "TextEditor", templateParameters);
  }

  public TextEditor_HtmlTemplateComponent() {
    super(null, null, "TextEditor");
  }

  /**
   * Both handlers are keyed to events of the "textContentInlineEditor" widget, the span that
   * renderTemplate writes only for writable fields.
   */
  protected void initEventHandlers() {
    // On "createeditor" the server sends back script that hands the client-side inline editor the
    // HTML of a text input.
    addEventHandler(new TemplateEventHandler(getWidget("textContentInlineEditor").getEventName("createeditor"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(final TBuilderContext builderContext) {
            {
              builderContext.appendIndent();
              builderContext.appendIndent();
              builderContext.append("cr.findGlobal(\"");
              // Widget id and markup are passed through stringLiteral so they can sit inside the
              // double-quoted JavaScript string literals.
              builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "textContentInlineEditor"))));
              builderContext.append("\", []).setEditor(\"");
              // The input markup is rendered by a nested builder into a string, then escaped and
              // passed to setEditor.
              builderContext.append(JsStringUtil.stringLiteral(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
                public void invoke(final TBuilderContext builderContext) {
                  {
                    builderContext.appendIndent();
                    builderContext.append("<input");
                    builderContext.append(" name=\"");
                    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("textValue"))));
                    builderContext.append("\"");
                    builderContext.append(" cn=\"");
                    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("textValue"));
                    builderContext.append("\"");
                    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
                    builderContext.append(" id=\"");
                    // This id is the one the span's eid attribute points to, tying the injected
                    // input to its editor span.
                    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("textValue"))));
                    builderContext.append("\"");
                    builderContext.append(" class=\"jt-input cf-input\"");
                    builderContext.append(" type=\"text\" value=\"");
                    // Binds the input to the wrapper. The initial value is getValue(), so an empty
                    // field shows its nullValueText in the box. On post, the populator calls
                    // setValue, which trims and converts the text before storing it.
                    builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(wrapper.getValue(), new ValuePopulator() {
                      public void populate(BoundValue boundValue, ITemplateComponentProvider provider) {
                        BoundValue<String> _boundValue = (BoundValue<String>) boundValue;
                        wrapper.setValue((String) _boundValue.getParameterValue(String.class));
                      }
                    }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("textValue"), true), false)));
                    builderContext.append("\"/>");
                    builderContext.appendNewLine();
                  }
                }
              }, false, TextEditor_HtmlTemplateComponent.this)));
              builderContext.append("\");");
              builderContext.appendNewLine();
              builderContext.appendNewLine();
            }
          }
        }, false, TextEditor_HtmlTemplateComponent.this)));
      }
    }));
    // On "submit" the server sends script that refreshes the shown presentation after the posted
    // value has been applied.
    addEventHandler(new TemplateEventHandler(getWidget("textContentInlineEditor").getEventName("submit"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(final TBuilderContext builderContext) {
            {
              builderContext.appendIndent();
              builderContext.appendIndent();
              // getInlineEditor may find no editor; the generated "if (editor)" guard then makes
              // the script do nothing.
              builderContext.append("var editor = Webr.component.InlineEditor.getInlineEditor(cr.findGlobal(\"");
              builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "textContentInlineEditor"))));
              builderContext.append("\", []));");
              builderContext.appendNewLine();
              builderContext.appendIndent();
              builderContext.append("if (editor) {");
              builderContext.appendNewLine();
              {
                builderContext.increaseIndent();
                {
                  builderContext.appendIndent();
                  builderContext.append("editor.setPresentation(\"");
                  // Rebuilds the same "textContent" div as renderTemplate, with the same id, title
                  // and class, so the refreshed presentation matches the first rendering.
                  builderContext.append(JsStringUtil.stringLiteral(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
                    public void invoke(final TBuilderContext builderContext) {
                      {
                        builderContext.appendIndent();
                        builderContext.append("<div");
                        builderContext.append(" cn=\"");
                        builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("textContent"));
                        builderContext.append("\"");
                        HtmlComponentUtil.addTemplateParamAttributes(builderContext);
                        builderContext.append(" id=\"");
                        builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("textContent"))));
                        builderContext.append("\"");
                        builderContext.append(" title=\"");
                        // The localized title gets builderContext plus the escaped field name and
                        // presentation, and the whole result is HTML-escaped once more for the
                        // attribute.
                        builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("TextEditor.{0}_{1}", new Object[]{builderContext, HtmlStringUtil.html(wrapper.getFieldNamePresentation()), HtmlStringUtil.html(wrapper.getPresentation())})));
                        builderContext.append("\"");
                        builderContext.append(" class=\"cf-wrapper\"");
                        builderContext.append(">");
                        builderContext.append(HtmlStringUtil.html(wrapper.getPresentation()));
                        builderContext.append("</div>");
                        builderContext.appendNewLine();
                      }
                    }
                  }, false, TextEditor_HtmlTemplateComponent.this)));
                  builderContext.append("\");");
                  builderContext.appendNewLine();
                }
                builderContext.decreaseIndent();
              }
              builderContext.appendIndent();
              builderContext.append("}");
              builderContext.appendNewLine();
              builderContext.appendNewLine();
              builderContext.appendNewLine();
            }
          }
        }, false, TextEditor_HtmlTemplateComponent.this)));
      }
    }));
  }

  protected void onEnter() {
    // The cast requires the field's custom field type to yield a StringFieldWrapper for this issue
    // and field; any other wrapper type fails with ClassCastException.
    this.wrapper = (StringFieldWrapper) IssueRequestDataHolder.get().getCustomFieldType(((Entity) this.getTemplateParameters().get("cf"))).getFieldWrapper(((Entity) this.getTemplateParameters().get("issue")), ((Entity) this.getTemplateParameters().get("cf")));
    // Captures the component so the callback can add its command response to this component.
    final TextEditor_HtmlTemplateComponent it = TextEditor_HtmlTemplateComponent.this;

    // The callback ignores its message and only marks the container as flagged.
    wrapper.registerCallback(new _FunctionTypes._void_P1_E0<String>() {

      @Override
      public void invoke(String message) {
        it.addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(final TBuilderContext builderContext) {
            {
              builderContext.appendIndent();
              builderContext.appendIndent();
              builderContext.append("$(cr.findGlobal(\"");
              builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "textEditorContainer"))));
              // Adds the "red-wavy-underline" class to the container found by its widget id.
              builderContext.append("\", [])).addClass(\"red-wavy-underline\");");
              builderContext.appendNewLine();
              builderContext.appendNewLine();
            }
          }
        }, false, it)));
      }
    });


  }

  protected void renderTemplate(final Map<String, Object> rootMap, final TBuilderContext builderContext) {
    // The container's id doubles as the refresh element id, so a refresh redraws the whole editor
    // block.
    final String id = ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("textEditorContainer"));
    this.setRefreshElementId(id);
    // When the component renders hidden, the rest of the markup is skipped.
    if (tryRenderHidden(rootMap, builderContext, id)) {
      return;
    }
    {
      {
        builderContext.appendIndent();
        builderContext.append("<div");
        builderContext.append(" cn=\"");
        builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("textEditorContainer"));
        builderContext.append("\"");
        HtmlComponentUtil.addTemplateParamAttributes(builderContext);
        builderContext.append(" id=\"");
        builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("textEditorContainer"))));
        builderContext.append("\"");
        // When writable, the class value stays "attribute " with a trailing space; otherwise it
        // becomes "attribute disabled".
        builderContext.append(" class=\"attribute ");
        if (!(wrapper.isWriteAccessible())) {
          builderContext.append("disabled");
        }
        builderContext.append("\"");
        builderContext.append(">");
        builderContext.appendNewLine();
        {
          builderContext.increaseIndent();
          {
            builderContext.appendIndent();
            builderContext.append("<div");
            builderContext.append(" cn=\"");
            builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("textContent"));
            builderContext.append("\"");
            HtmlComponentUtil.addTemplateParamAttributes(builderContext);
            builderContext.append(" id=\"");
            builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("textContent"))));
            builderContext.append("\"");
            builderContext.append(" title=\"");
            // Same title text as in the submit handler's markup: the field name and presentation,
            // each escaped.
            builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("TextEditor.{0}_{1}", new Object[]{builderContext, HtmlStringUtil.html(wrapper.getFieldNamePresentation()), HtmlStringUtil.html(wrapper.getPresentation())})));
            builderContext.append("\"");
            builderContext.append(" class=\"cf-wrapper\"");
            builderContext.append(">");
            builderContext.appendNewLine();
            {
              builderContext.increaseIndent();
              {
                builderContext.appendIndent();
                builderContext.append(HtmlStringUtil.html(wrapper.getPresentation()));
                builderContext.appendNewLine();
              }
              builderContext.decreaseIndent();
            }
            builderContext.appendIndent();
            builderContext.append("</div>");
            builderContext.appendNewLine();
            // Read-only fields get no editor span, so no widget exists to raise "createeditor" or
            // "submit".
            if (wrapper.isWriteAccessible()) {
              builderContext.appendIndent();
              builderContext.append("<span");
              builderContext.append(" cn=\"");
              builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("textContentInlineEditor"));
              builderContext.append("\"");
              HtmlComponentUtil.addTemplateParamAttributes(builderContext);
              builderContext.append(" id=\"");
              builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("textContentInlineEditor"))));
              builderContext.append("\"");
              builderContext.append(" pid=\"");
              // pid names the presentation div's id and eid the input's id, linking the span to
              // the div it replaces and the input it injects.
              builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("textContent"))));
              builderContext.append("\"");
              builderContext.append(" eid=\"");
              builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("textValue"))));
              builderContext.append("\"");
              builderContext.append("></span>");
              builderContext.appendNewLine();
            }
          }
          builderContext.decreaseIndent();
        }
        builderContext.appendIndent();
        builderContext.append("</div>");
        builderContext.appendNewLine();
      }
    }
  }
}
