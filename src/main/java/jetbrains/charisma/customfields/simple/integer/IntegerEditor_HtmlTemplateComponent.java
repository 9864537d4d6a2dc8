/*
 * Renders and runs an inline editor for an integer custom field on an issue. onEnter looks up the
 * field wrapper from the "cf" and "issue" template parameters. It also registers a callback that
 * sends JavaScript to underline the field's outer element. Before each render, a handler caches
 * the presentation text and write access from the wrapper, and renderTemplate uses them to emit
 * either an editable container or a read-only link. Client events are answered with JavaScript:
 * "createeditor" supplies a text input bound to the wrapper's value, "submit" replaces the shown
 * presentation, and the clear link or the setUndefinedValue method call sets the value to null.
 */
package jetbrains.charisma.customfields.simple.integer;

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

public class IntegerEditor_HtmlTemplateComponent extends TemplateComponent {
	/**
	 * Assigned only in onEnter and dereferenced by every handler and by the render, so all of them
	 * rely on onEnter having run first.
	 */
	private IntegerFieldWrapper wrapper;
	/**
	 * Cached from the wrapper by the before-render handler; written HTML-escaped as the visible
	 * value by renderTemplate and by the submit response.
	 */
	private String presentation;
	/**
	 * Cached before each render; picks between editable and read-only markup and adds the
	 * "disabled" class when false.
	 */
	private boolean isWriteAccessible;

	/**
	 * The constructors pass null for whichever of action controller or parent they are not given;
	 * the two without a name use the template name "IntegerEditor".
	 */
	public IntegerEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
		super(null, parentTemplateComponent, templateName, templateParameters);
	}

	public IntegerEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
		super(null, parentTemplateComponent, templateName);

	}

	public IntegerEditor_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
		super(templateActionController, null, templateName, templateParameters);
	}

	public IntegerEditor_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
		super(templateActionController, parentTemplateComponent, templateName, templateParameters);
	}

	public IntegerEditor_HtmlTemplateComponent(Map<String, Object> templateParameters) {
		super(null, null, "IntegerEditor", templateParameters);
	}

	public IntegerEditor_HtmlTemplateComponent() {
		super(null, null, "IntegerEditor");
	}

	@Override
	protected void initEventHandlers() {
		// Refreshes both cached fields from the wrapper before every render, so the markup
		// reflects the value and access at render time.
		this.beforeRenderHandler = new _FunctionTypes._void_P1_E0<TBuilderContext>() {
			public void invoke(TBuilderContext builderContext) {
        presentation = wrapper.getPresentation();
        isWriteAccessible = wrapper.isWriteAccessible();
			}
		};

		// Clicking the clear link nulls the value; the third function reads write access live from
		// the wrapper instead of the cached field.
		this.addEventHandler(new TemplateEventHandler(this.getWidget("clearValue").getEventName("click"), new _FunctionTypes._void_P0_E0() {
			public void invoke() {
				setUndefinedValue();
			}
		}, new _FunctionTypes._return_P0_E0<Boolean>() {
			public Boolean invoke() {
				return (wrapper.isWriteAccessible());
			}
		}));

		// Replies to "createeditor" with JavaScript that finds the inline editor widget and passes
		// it an input's HTML. A nested ContentBuilder builds that HTML, which is then escaped as a
		// JS string literal so quotes in the markup cannot end the literal.
		this.addEventHandler(new TemplateEventHandler(this.getWidget("integerContentInlineEditor").getEventName("createeditor"), new _FunctionTypes._void_P0_E0() {
			public void invoke() {
				addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
					public void invoke(TBuilderContext builderContext) {
						builderContext.appendIndent();
						builderContext.appendIndent();
						builderContext.append("cr.findGlobal(\"");
						builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "integerContentInlineEditor"))));
						builderContext.append("\", []).setEditor(\"");
						builderContext.append(JsStringUtil.stringLiteral(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
							public void invoke(TBuilderContext builderContext) {
								builderContext.appendIndent();
								builderContext.append("<input");
								builderContext.append(" name=\"");
								// The input's name is the posted parameter name for "intValue", so
								// the submitted text arrives under that parameter.
								builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("intValue"), new Object[0])));
								builderContext.append("\"");
								builderContext.append(" cn=\"");
								builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("intValue"));
								builderContext.append("\"");
								HtmlComponentUtil.addTemplateParamAttributes(builderContext);
								builderContext.append(" id=\"");
								builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[] {builderContext.getCurrentTemplateComponent().getFullLabeledInputName("intValue")})));
								builderContext.append("\"");
								builderContext.append(" class=\"jt-input cf-input\"");
								builderContext.append(" type=\"text\" value=\"");
								// registerInputValue binds the current value to this input, and
								// its return is the text placed in the value attribute. On post,
								// the populator reads the parameter as an Integer and stores it
								// through wrapper.setValue.
								builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(wrapper.getValue(), new ValuePopulator() {
									public void populate(BoundValue boundValue, ITemplateComponentProvider provider) {
										BoundValue<Integer> typedValue = (BoundValue<Integer>) boundValue;
										wrapper.setValue((Integer) typedValue.getParameterValue(Integer.class));
									}
								}), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("intValue"), true, new Object[0]), false)));
								builderContext.append("\"/>");
								builderContext.appendNewLine();
							}
						}, false, IntegerEditor_HtmlTemplateComponent.this)));
						builderContext.append("\");");
						builderContext.appendNewLine();
						builderContext.appendNewLine();
					}
				}, false, IntegerEditor_HtmlTemplateComponent.this)));
			}
		}));

		// Replies to "submit" with JavaScript that looks up the InlineEditor for the widget. Only
		// if one exists does it replace the editor's presentation with markup that mirrors the
		// "integerContent" div of renderTemplate.
		this.addEventHandler(new TemplateEventHandler(this.getWidget("integerContentInlineEditor").getEventName("submit"), new _FunctionTypes._void_P0_E0() {
			public void invoke() {
				addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
					public void invoke(TBuilderContext builderContext) {
						builderContext.appendIndent();
						builderContext.appendIndent();
						builderContext.append("var editor = Webr.component.InlineEditor.getInlineEditor(cr.findGlobal(\"");
						builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "integerContentInlineEditor"))));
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
								builderContext.appendIndent();
								builderContext.append("<div");
								builderContext.append(" cn=\"");
								builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("integerContent"));
								builderContext.append("\"");
								HtmlComponentUtil.addTemplateParamAttributes(builderContext);
								builderContext.append(" id=\"");
								builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[] {builderContext.getCurrentTemplateComponent().getFullLabeledInputName("integerContent")})));
								builderContext.append("\"");
								builderContext.append(" class=\"cf-wrapper\"");
								builderContext.append(">");
								// Same rule as in renderTemplate: the clear link appears only
								// while the wrapper holds a non-null value.
								if (wrapper.getValue() != null) {
									builderContext.append("<a");
									builderContext.append(" cn=\"");
									builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("clearValue"));
									builderContext.append("\"");
									HtmlComponentUtil.addTemplateParamAttributes(builderContext);
									builderContext.append(" id=\"");
									builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[] {builderContext.getCurrentTemplateComponent().getFullLabeledInputName("clearValue")})));
									builderContext.append("\"");
									builderContext.append(" title=\"");
									builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("IntegerEditor.Clear", new Object[] {builderContext})));
									builderContext.append("\"");
									builderContext.append(" class=\"clearValue\"");
									builderContext.append(" href=\"javascript:void(0)\">&times;</a>");
								}
								// Uses the cached presentation field, not a fresh read from the
								// wrapper.
								builderContext.append(HtmlStringUtil.html(presentation));
								builderContext.append("</div>");
								builderContext.appendNewLine();
							}
						}, false, IntegerEditor_HtmlTemplateComponent.this)));
						builderContext.append("\");");
						builderContext.appendNewLine();
						builderContext.decreaseIndent();
						builderContext.appendIndent();
						builderContext.append("}");
						builderContext.appendNewLine();
						builderContext.appendNewLine();
						builderContext.appendNewLine();
					}
				}, false, IntegerEditor_HtmlTemplateComponent.this)));
			}
		}));

		// Lets client code invoke setUndefinedValue by the named method-call event; unlike the
		// click handler, no access function is passed here.
		this.addEventHandler(new TemplateEventHandler(this.getEventPath("methodCall_setUndefinedValue")) {
			@Override
			public void handle() {
				setUndefinedValue();
			}
		});
	}

	@Override
	protected void onEnter() {
		// Asks the custom field type of the "cf" entity for its wrapper for this issue and field;
		// the cast fails with ClassCastException if that type returns another wrapper class.
		wrapper = (IntegerFieldWrapper) IssueRequestDataHolder.get().getCustomFieldType((jetbrains.exodus.entitystore.Entity) getTemplateParameters().get("cf")).getFieldWrapper((jetbrains.exodus.entitystore.Entity) getTemplateParameters().get("issue"), (jetbrains.exodus.entitystore.Entity) getTemplateParameters().get("cf"));
		// Captured so the callback adds its response to this component, not to whatever component
		// is current when it fires.
		final IntegerEditor_HtmlTemplateComponent component = this;
		// The message text is ignored; the callback only adds the class "red-wavy-underline" to
		// the outer "intField" element.
		wrapper.registerCallback(new _FunctionTypes._void_P1_E0<String>() {
			public void invoke(final String message) {
				component.addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
					public void invoke(TBuilderContext builderContext) {
						builderContext.appendIndent();
						builderContext.appendIndent();
						builderContext.append("$(cr.findGlobal(\"");
						builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "intField"))));
						builderContext.append("\", [])).addClass(\"red-wavy-underline\");");
						builderContext.appendNewLine();
						builderContext.appendNewLine();
					}
				}, false, component)));
			}
		});
	}

	@Override
	protected void renderTemplate(Map<String, Object> rootMap, final TBuilderContext builderContext) {
		// The id derived from "intField" becomes the refresh element id and matches the outer
		// div's id below. It is set before tryRenderHidden, which may end rendering early.
		final String id = ParameterUtil.getParameterString("id", new Object[] {builderContext.getCurrentTemplateComponent().getFullLabeledInputName("intField")});
		this.setRefreshElementId(id);
		if (this.tryRenderHidden(rootMap, builderContext, id)) {
			return;
		}
		builderContext.appendIndent();
		builderContext.append("<div");
		builderContext.append(" cn=\"");
		builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("intField"));
		builderContext.append("\"");
		HtmlComponentUtil.addTemplateParamAttributes(builderContext);
		builderContext.append(" id=\"");
		builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[] {builderContext.getCurrentTemplateComponent().getFullLabeledInputName("intField")})));
		builderContext.append("\"");
		builderContext.append(" title=\"");
		// The title is the localized message filled with the field name and the cached
		// presentation.
		builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("IntegerEditor.{0}_{1}_", new Object[] {builderContext, HtmlStringUtil.html(this.wrapper.getFieldNamePresentation()), HtmlStringUtil.html(this.presentation)})));
		builderContext.append("\"");
		// The class list keeps a trailing space, giving "attribute cf-wrapper " when writable or
		// "attribute cf-wrapper disabled" when not.
		builderContext.append(" class=\"attribute cf-wrapper ");
		if (!this.isWriteAccessible) {
			builderContext.append("disabled");
		}
		builderContext.append("\"");
		builderContext.append(">");
		builderContext.appendNewLine();
		builderContext.increaseIndent();
		// In the writable branch, an empty span stands in for the inline editor. Its pid carries
		// the id of the content div, and its eid carries the id that the "createeditor" input will
		// get.
		if (isWriteAccessible) {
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
			builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("integerContentInlineEditor"));
			builderContext.append("\"");
			HtmlComponentUtil.addTemplateParamAttributes(builderContext);
			builderContext.append(" id=\"");
			builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[] {builderContext.getCurrentTemplateComponent().getFullLabeledInputName("integerContentInlineEditor")})));
			builderContext.append("\"");
			builderContext.append(" pid=\"");
			builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterString("id", new Object[] {builderContext.getCurrentTemplateComponent().getFullLabeledInputName("integerContent")})));
			builderContext.append("\"");
			builderContext.append(" eid=\"");
			builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[] {builderContext.getCurrentTemplateComponent().getFullLabeledInputName("intValue")})));
			builderContext.append("\">");
			builderContext.append("</span>");
			builderContext.appendNewLine();
			builderContext.appendNewLine();
			builderContext.decreaseIndent();
			builderContext.appendIndent();
			builderContext.append("</span>");
			builderContext.appendNewLine();

			// This content div shows the value and an optional clear link; the submit response
			// rebuilds the same markup on the client.
			builderContext.appendIndent();
			builderContext.append("<div");
			builderContext.append(" cn=\"");
			builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("integerContent"));
			builderContext.append("\"");
			HtmlComponentUtil.addTemplateParamAttributes(builderContext);
			builderContext.append(" id=\"");
			builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[] {builderContext.getCurrentTemplateComponent().getFullLabeledInputName("integerContent")})));
			builderContext.append("\"");
			builderContext.append(" class=\"cf-wrapper\"");
			builderContext.append(">");
			builderContext.appendNewLine();
			builderContext.increaseIndent();
			if (wrapper.getValue() != null) {
				builderContext.appendIndent();
				builderContext.append("<a");
				builderContext.append(" cn=\"");
				builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("clearValue"));
				builderContext.append("\"");
				HtmlComponentUtil.addTemplateParamAttributes(builderContext);
				builderContext.append(" id=\"");
				builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[] {builderContext.getCurrentTemplateComponent().getFullLabeledInputName("clearValue")})));
				builderContext.append("\"");
				builderContext.append(" title=\"");
				builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("IntegerEditor.Clear", new Object[] {builderContext})));
				builderContext.append("\"");
				builderContext.append(" class=\"clearValue\"");
				builderContext.append(" href=\"javascript:void(0)\">&times;</a>");
				builderContext.appendNewLine();
			}
			builderContext.appendIndent();

			builderContext.append(HtmlStringUtil.html(presentation));
			builderContext.appendNewLine();
			builderContext.decreaseIndent();
			builderContext.appendIndent();
			builderContext.append("</div>");
			builderContext.appendNewLine();
		} else {
			// In the read-only branch, the value is a plain link whose title comes from getTitle,
			// which reads the wrapper live.
			builderContext.appendIndent();
			builderContext.append("<a");
			builderContext.append(" title=\"");
			builderContext.append(HtmlStringUtil.html(((IntegerEditor_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).getTitle()));
			builderContext.append("\"");
			builderContext.append(" class=\"cf-value\"");
			builderContext.append(" href=\"javascript:void(0)\">");
			builderContext.append(HtmlStringUtil.html(presentation));
			builderContext.append("</a>");
			builderContext.appendNewLine();
		}
		builderContext.decreaseIndent();
		builderContext.appendIndent();
		builderContext.append("</div>");
		builderContext.appendNewLine();
	}

	/**
	 * Clears the field by passing null through IntegerFieldWrapper.setValue to setFieldValue.
	 */
	private void setUndefinedValue() {
		wrapper.setValue(null);
	}

	/**
	 * Builds the read-only title from the field name and the wrapper's current presentation with a
	 * different message key from the editable title, and passes no builderContext.
	 */
	private String getTitle() {
		return ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("IntegerEditor.{0}_colon_{1}", new Object[] {this.wrapper.getFieldNamePresentation(), this.wrapper.getPresentation()});
	}

}
