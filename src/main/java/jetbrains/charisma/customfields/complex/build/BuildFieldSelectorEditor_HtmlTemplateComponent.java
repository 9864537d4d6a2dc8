/*
 * Renders the issue editor of a single-bundle field and serves its combobox. onEnter takes the
 * field wrapper from the request data for the "cf" and "issue" template parameters, and every
 * handler and render step then works through that wrapper. Rendering always adds the
 * "buildContent" child. When the field is writable, it also adds a combobox bound to the wrapper's
 * fake value; if the wrapper names an element dialog, it adds a "dlg" child plus script that opens
 * it through showDlg. The combobox's Load event sends back pages of matching possible values as
 * script built by getvalueSelectorData.
 */
package jetbrains.charisma.customfields.complex.build;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import java.util.Iterator;
import java.util.Map;

import jetbrains.charisma.customfields.complex.common.FieldImpl;
import jetbrains.charisma.customfields.complex.common.SingleBundleFieldWrapper;
import jetbrains.charisma.smartui.dto.IssueRequestDataHolder;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.IWhereFilter;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.webr.htmlComponent.bl.HtmlComboBoxComponent;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.htmlComponent.runtime.TypeConverterUtil;
import jetbrains.mps.webr.javascript.runtime.escape.JsStringUtil;
import jetbrains.mps.webr.runtime.component.HtmlTemplate;
import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.AbstractWrapper;
import jetbrains.mps.webr.runtime.templateComponent.BoundValue;
import jetbrains.mps.webr.runtime.templateComponent.ITemplateComponentProvider;
import jetbrains.mps.webr.runtime.templateComponent.LinkUtil;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.ValuePopulator;
import jetbrains.mps.webr.runtime.templateComponent.Widget;
import jetbrains.mps.webr.runtime.util.ContentBuilder;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import webr.framework.controller.ControllerOperations;
import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

/*
 * HtmlTemplateComponent for BuildFieldSelectorEditor: the issue editor of a build[1] field
 */
public class BuildFieldSelectorEditor_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Set in onEnter; every handler, render step and showDlg reads it, so none of them may run
   * before onEnter.
   */
  private SingleBundleFieldWrapper wrapper;
  /**
   * Refreshed from the wrapper before each render and handed to the "buildContent" child.
   */
  private String presentation;

  /**
   * Used when this editor is a child template, with the name and parameters chosen by its parent.
   */
  public BuildFieldSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  /**
   * Used as a standalone template named "BuildFieldSelectorEditor" with no parent.
   */
  public BuildFieldSelectorEditor_HtmlTemplateComponent() {
    super(null, null, "BuildFieldSelectorEditor");
  }

  protected void initEventHandlers() {
    // Runs before renderTemplate, so the child receives a presentation read from the wrapper in
    // its current state.
    this.beforeRenderHandler = new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        BuildFieldSelectorEditor_HtmlTemplateComponent.this.presentation = BuildFieldSelectorEditor_HtmlTemplateComponent.this.wrapper.getPresentation();
      }
    };

    // The action is empty: the chosen value arrives through the bound input registered in
    // renderTemplate. The extra function pairs this handler with the wrapper's write access.
    addEventHandler(new TemplateEventHandler(this.getWidget("valueSelector").getEventName("change"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
      }
    }, new _FunctionTypes._return_P0_E0<Boolean>() {
      public Boolean invoke() {
        return BuildFieldSelectorEditor_HtmlTemplateComponent.this.wrapper.isWriteAccessible();
      }
    }));

    // The client sends "prefix" and "skip"; the reply is script that evaluates on the client and
    // fills the combobox with one page of values.
    addEventHandler(new TemplateEventHandler(this.getWidget("valueSelector").getEventName("Load"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        String data = getvalueSelectorData((String) ControllerOperations.getEventParameter("prefix", String.class), (Integer) ControllerOperations.getEventParameter("skip", Integer.class));
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(data));
      }
    }));

    // Target of the script emitted in renderTemplate: its callback posts the value name as
    // "__param__valueName".
    addEventHandler(new TemplateEventHandler(this.getEventPath("methodCall_showDlg")) {
      public void handle() {
        BuildFieldSelectorEditor_HtmlTemplateComponent.this.showDlg((String) ControllerOperations.getEventParameter("__param__valueName", String.class));
      }
    });
  }

  protected void onEnter() {
    // The "cf" and "issue" parameters must be entities, and the field type of "cf" must hand back
    // a SingleBundleFieldWrapper, or the cast fails.
    this.wrapper = ((SingleBundleFieldWrapper) IssueRequestDataHolder.get().getCustomFieldType((Entity) getTemplateParameters().get("cf")).getFieldWrapper((Entity) getTemplateParameters().get("issue"), (Entity) getTemplateParameters().get("cf")));

    final BuildFieldSelectorEditor_HtmlTemplateComponent it = this;

    // Messages from the wrapper become a highlight command for the "valueSelector" combobox; "it"
    // lets the anonymous class reach this component.
    wrapper.registerCallback(new _FunctionTypes._void_P1_E0<String>() {
      public void invoke(String message) {
        Widget.addCommandResponseSafe(it.getWidget(ParameterUtil.getParameterString("valueSelector")), HtmlComboBoxComponent.highlight(it.getWidget(ParameterUtil.getParameterString("valueSelector")).getWidgetId(), message));
      }
    });
  }

  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    // Read once, so the child parameters and the combobox branch agree within one render.
    boolean isWriteAccessible = this.wrapper.isWriteAccessible();
    builderContext.appendIndent();
    builderContext.append("<div class=\"regCC\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    {
      Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
      childTemplateParameters.put("wrapper", wrapper);
      childTemplateParameters.put("presentation", presentation);
      childTemplateParameters.put("writeAccessible", isWriteAccessible);
      TemplateComponent template;
      TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
      String childTemplateName = "buildContent";
      // A child kept from the previous render is reused with fresh parameters; a new
      // AttachBuildContent component is created only on the first render.
      template = builderContext.getOldChildTemplateComponent(childTemplateName);
      if (template == null) {
        template = new AttachBuildContent_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
      } else {
        template.setTemplateParameters(childTemplateParameters);
      }
      template.setRefName("buildContent");
      currentTemplateComponent.addChildTemplateComponent(template.getTemplateName(), template);
      TemplateComponent.buildTemplateComponent(template, builderContext);
    }
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    if (isWriteAccessible) {
      // Combobox
      Entity value = (Entity) builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.<Entity>create(wrapper.getFakeValue(), new ValuePopulator() {
        // When the posted "valueSelector" input is read, the parameter is converted to an entity
        // and stored as the wrapper's fake value, not set on the issue here.
        public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
          BoundValue<Entity> typedBoundValue = (BoundValue<Entity>) boundValue;
          BuildFieldSelectorEditor_HtmlTemplateComponent.this.wrapper.setFakeValue((Entity) typedBoundValue.getParameterValue(Entity.class));
        }
      }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueSelector"), true), false);
      builderContext.appendIndent();
      builderContext.append("<div");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("valueSelector"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueSelector")})));
      builderContext.append("\"");
      builderContext.append(" class=\"combobox bind\" _valueId=\"");
      builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(value)));
      builderContext.append("\"></div>");
      builderContext.appendNewLine();
      if (wrapper.getElementDialog() != null) {
        builderContext.appendIndent();
        builderContext.append("<span class=\"comboDialogHolder\">");
        {
          Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
          TemplateComponent template;
          TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
          // The dialog template is chosen at run time from the wrapper. Its script dependencies
          // are added by name, because the template is created dynamically.
          String childTemplateName = wrapper.getElementDialog();
          // Registered under the ref "dlg" whatever the template name is; showDlg finds it by that
          // ref.
          template = builderContext.getOldChildTemplateComponent("dlg");
          if (template == null) {
            template = TemplateComponent.create(childTemplateName, currentTemplateComponent, "dlg", childTemplateParameters);
          } else {
            template.setTemplateParameters(childTemplateParameters);
          }
          LinkUtil.addDynamicTemplateScriptDependencies(builderContext, childTemplateName);
          template.setRefName("dlg");
          currentTemplateComponent.addChildTemplateComponent(template.getTemplateName(), template);
          new AbstractWrapper(template) {
            public boolean shouldRenderUnWrapped(TBuilderContext builderContext) {
              return false;
            }
          };
          TemplateComponent.buildTemplateComponent(template, builderContext);
        }
        builderContext.append("</span>");
        builderContext.appendNewLine();
        // The script goes into the JavaScript content block. It ties the "buildContentAnchor"
        // widget of the "buildContent" child to this combobox, and its callback posts
        // "methodCall_showDlg" with the chosen value.
        builderContext.startContentBlock("__JAVASCRIPT_CONTENT__");
        builderContext.appendIndent();
        builderContext.append("charisma.smartui.AddCfValueCombo.initAddValueLinkWithSearchHint($(cr.findGlobal(\"");
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(TemplateComponent.getChildTemplateComponent(builderContext.getCurrentTemplateComponent(), "buildContent"), "buildContentAnchor"))));
        builderContext.append("\", [])), function () {");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        builderContext.appendIndent();
        builderContext.append("return cr.findGlobal(\"");
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "valueSelector"))));
        builderContext.append("\", []);");
        builderContext.appendNewLine();
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("}, function (value) {");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        builderContext.appendIndent();
        builderContext.append("Webr.Event.callMethod(\"");
        builderContext.append(JsStringUtil.stringLiteral(builderContext.getCurrentTemplateComponent().getEventPath("methodCall_showDlg")));
        builderContext.append("\", {__param__valueName: value});");
        builderContext.appendNewLine();
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("});");
        builderContext.appendNewLine();
        builderContext.endContentBlock();
      }
    }
  }

  public void showDlg(String valueName) {
    // Passes the "dlg" child found by its ref. The callback re-renders the parent template, so the
    // editor shows the result of the dialog.
    wrapper.showDlg((TemplateComponent) TemplateComponent.getChildrenTemplateComponents(this).get("dlg"), valueName, new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        Widget.addCommandResponseSafe(getParentTemplateComponent(), HtmlTemplate.refresh(getParentTemplateComponent()));
      }
    });
  }

  public String getvalueSelectorData(String prefix, Integer skip) {
    // A null prefix counts as empty, and an empty prefix returns every possible value without
    // filtering.
    final String lowerCasePrefix = (prefix == null ? "" : prefix.toLowerCase());
    // Matching is a case-insensitive substring test on each value's "name".
    final Iterable<Entity> records = lowerCasePrefix.length() == 0 ? wrapper.getPossibleValues() : Sequence.fromIterable(wrapper.getPossibleValues()).where(new IWhereFilter<Entity>() {
      public boolean accept(Entity it) {
        return ((String) PrimitiveAssociationSemantics.get(it, "name", String.class, null)).toLowerCase().contains(lowerCasePrefix);
      }
    });

    return ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("var a = [");
        int count = 0;
        // one record beyond the page tells whether the list is complete
        Iterator<Entity> iter = Sequence.fromIterable(QueryOperations.take(QueryOperations.skip(records, (skip == null ? 0 : skip)), 200 + 1)).iterator();
        // Writes at most 200 items. For example, with 450 values and skip 200, 201 are taken and
        // 200 are written, and one remains, so the list is reported incomplete. With skip 400, 50
        // are written and nothing remains, so it is reported complete.
        while (iter.hasNext() && count < 200) {
          Entity r = iter.next();
          // A comma goes before every item except the first.
          if (count++ > 0) {
            builderContext.append(",");
          }
          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral((String) PrimitiveAssociationSemantics.get(r, "name", String.class, null)));
          builderContext.append("\", id: \"");
          // The id is the entity converted by the "typeConvertManager" bean; the style class comes
          // from the value's own "Field" persistent class.
          builderContext.append(JsStringUtil.stringLiteral(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).<Entity>toString(r)));
          builderContext.append("\", styleClass: \"");
          builderContext.append(JsStringUtil.stringLiteral(((FieldImpl) DnqUtils.getPersistentClassInstance(r, "Field")).getMyColor(r)));
          builderContext.append("\"}");
        }
        builderContext.append("];");
        builderContext.appendNewLine();
        builderContext.appendIndent();
        builderContext.append("cr.findGlobal(\"");
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "valueSelector"))));
        builderContext.append("\", []).update(a, [\"");
        // Passes the id of the wrapper's current fake value along with the items.
        builderContext.append(JsStringUtil.stringLiteral(TypeConverterUtil.toString(wrapper.getFakeValue())));
        builderContext.append("\"], ");
        // The number of items actually written, which is at most the page size of 200 passed next.
        builderContext.append(String.valueOf(count));
        builderContext.append(", undefined, undefined, true, 200, ");
        // True only when no record beyond the written page was fetched, that is, the list ended
        // within this page.
        builderContext.append(String.valueOf(!iter.hasNext()));
        builderContext.append(");");
        builderContext.appendNewLine();
      }
    }, false, this);
  }
}
