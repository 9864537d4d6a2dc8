/*
 * Renders the issue editor for a multi-value build custom field and supplies its combobox with
 * data. onEnter resolves a MultiBundleFieldWrapper from the "cf" and "issue" template parameters,
 * and every later step reads that wrapper, so onEnter must run before rendering or tree building.
 * When the wrapper is writable, renderTemplate emits the current values through a
 * MultiBuildDecorators child and a bound combobox. If the wrapper names an element dialog, it also
 * emits a "dlg" child plus script that opens it through showDlg; a read-only wrapper gets only a
 * decorators child. doBuildComponentTree creates the same children under the same reference names
 * so reused instances line up, and the combobox Load event pages matching values through
 * getvalueSelectorData.
 */
package jetbrains.charisma.customfields.complex.build;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import java.util.Iterator;
import java.util.Map;

import jetbrains.charisma.customfields.complex.common.FieldImpl;
import jetbrains.charisma.customfields.complex.common.MultiBundleFieldWrapper;
import jetbrains.charisma.smartui.dto.IssueRequestDataHolder;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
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
import jetbrains.mps.webr.runtime.templateComponent.InputUtil;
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

/**
 * Template component for the "MultiBuildFieldSelectorEditor" template. Its state is the wrapper,
 * filled per request in onEnter, and the children it registers under "buildContent",
 * "MultiBuildDecorators" and "dlg".
 */
public class MultiBuildFieldSelectorEditor_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Field wrapper resolved in onEnter and null until then, so any handler or render step that
   * touches it earlier would fail.
   */
  private MultiBundleFieldWrapper wrapper;
  /**
   * Copy of the wrapper's presentation, refreshed by the before-render handler on each render.
   */
  private String presentation;

  /**
   * Each constructor forwards to TemplateComponent and passes null for whichever controller or
   * parent it does not receive; the two constructors without a template name fix it to
   * "MultiBuildFieldSelectorEditor".
   */
  public MultiBuildFieldSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public MultiBuildFieldSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public MultiBuildFieldSelectorEditor_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public MultiBuildFieldSelectorEditor_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  public MultiBuildFieldSelectorEditor_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "MultiBuildFieldSelectorEditor", templateParameters);
  }

  public MultiBuildFieldSelectorEditor_HtmlTemplateComponent() {
    super(null, null, "MultiBuildFieldSelectorEditor");
  }

  /**
   * Wires a before-render step, the combobox Load event that returns paged data, and the
   * "methodCall_showDlg" event raised by the script that renderTemplate emits.
   */
  protected void initEventHandlers() {
    this.beforeRenderHandler = new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {

        // Runs before each render, after onEnter has set the wrapper.
        MultiBuildFieldSelectorEditor_HtmlTemplateComponent.this.presentation = MultiBuildFieldSelectorEditor_HtmlTemplateComponent.this.wrapper.getPresentation();

      }
    };

    addEventHandler(new TemplateEventHandler(this.getWidget("valueSelector").getEventName("Load"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // Both parameters come from the client's Load request; inside getvalueSelectorData a
        // missing prefix is treated as empty and a missing skip as zero.
        String data = getvalueSelectorData((String) ControllerOperations.getEventParameter("prefix", String.class), (Integer) ControllerOperations.getEventParameter("skip", Integer.class));
        // The generated script string is sent back as an eval response, and evaluating it on the
        // client updates the combobox.
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(data));
      }
    }));

    addEventHandler(new TemplateEventHandler(this.getEventPath("methodCall_showDlg")) {
      public void handle() {
        // The client sends the chosen value under "__param__valueName", the same key written by
        // the Webr.Event.callMethod script that renderTemplate emits.
        MultiBuildFieldSelectorEditor_HtmlTemplateComponent.this.showDlg((String) ControllerOperations.getEventParameter("__param__valueName", String.class));
      }
    });
  }

  protected void onEnter() {
    // The field type and its wrapper are both looked up from the "cf" entity, and the "issue"
    // entity gives the issue whose value is edited.
    this.wrapper = ((MultiBundleFieldWrapper) IssueRequestDataHolder.get().getCustomFieldType((Entity) getTemplateParameters().get("cf")).getFieldWrapper((Entity) getTemplateParameters().get("issue"), (Entity) getTemplateParameters().get("cf")));

    // Alias through which the callback reaches this component's widgets.
    final MultiBuildFieldSelectorEditor_HtmlTemplateComponent it = this;

    // Whenever the wrapper reports a message, a highlight command carrying that message for the
    // "valueSelector" combobox is added to the current response.
    wrapper.registerCallback(new _FunctionTypes._void_P1_E0<String>() {
      public void invoke(String message) {
        Widget.addCommandResponseSafe(it.getWidget(ParameterUtil.getParameterString("valueSelector")), HtmlComboBoxComponent.highlight(it.getWidget(ParameterUtil.getParameterString("valueSelector")).getWidgetId(), message));
      }
    });
  }

  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {

    // Writable fields get the clickable decorators, the combobox and, optionally, the dialog;
    // read-only fields get only the decorators. doBuildComponentTree makes the same branch choice.
    if (this.wrapper.isWriteAccessible()) {
      builderContext.appendIndent();
      builderContext.append("<div class=\"regCC\" onclick=\"");
      builderContext.appendIndent();
      builderContext.appendIndent();
      builderContext.append("return regMBC2(this, event);");
      builderContext.appendNewLine();
      builderContext.appendNewLine();
      builderContext.append("\">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      {
        Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
        childTemplateParameters.put("wrapper", wrapper);
        childTemplateParameters.put("isWriteAccessible", true);
        TemplateComponent template;
        TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
        if (currentTemplateComponent != null) {
          String childTemplateName = "buildContent";
          // An existing child under this name is reused with fresh parameters, so its state
          // survives re-rendering; doBuildComponentTree registers it under the same "buildContent"
          // name.
          template = builderContext.getOldChildTemplateComponent(childTemplateName);
          if (template == null) {
            template = new MultiBuildDecorators_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
          } else {
            template.setTemplateParameters(childTemplateParameters);
          }
        } else {
          // Without an enclosing component, the child is built standalone and is registered as
          // nobody's child.
          template = new MultiBuildDecorators_HtmlTemplateComponent(null, null, null, childTemplateParameters);
        }

        // The script emitted further down finds the "buildContentAnchor" widget through this
        // reference name.
        template.setRefName("buildContent");

        TemplateComponent currentTemplateComponent1 = builderContext.getCurrentTemplateComponent();
        if (currentTemplateComponent1 != null) {
          currentTemplateComponent1.addChildTemplateComponent(template.getTemplateName(), template);
        }
        // The child's markup goes into the same builder, inside the div opened above.
        TemplateComponent.buildTemplateComponent(template, builderContext);
      }
      builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</div>");
      builderContext.appendNewLine();
      // Combobox
      Iterable<Entity> value = (Iterable<Entity>) builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(wrapper.getFakeValue(), new ValuePopulator() {
        public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
          BoundValue<Iterable<Entity>> typedBoundValue = (BoundValue<Iterable<Entity>>) boundValue;
          MultiBuildFieldSelectorEditor_HtmlTemplateComponent.this.wrapper.setFakeValue((Iterable) typedBoundValue.getParameterValues(Entity.class));
        }
      }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueSelector"), true), true);
      builderContext.appendIndent();
      builderContext.append("<div");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("valueSelector"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      // The element id derives from the full labeled input name of "valueSelector" and is
      // HTML-escaped.
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueSelector")})));
      builderContext.append("\"");
      builderContext.append(" class=\"combobox bind\" _valueId=\"");
      // The bound value is converted to a string and escaped, so the client widget starts with the
      // current selection.
      builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(value)));
      builderContext.append("\"></div>");
      builderContext.appendNewLine();
      // When the element dialog is null, neither the dialog child nor the add-value script is
      // produced.
      if (wrapper.getElementDialog() != null) {
        builderContext.appendIndent();
        builderContext.append("<span class=\"comboDialogHolder\">");
        {
          Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
          TemplateComponent template;
          TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
          // The wrapper chooses the dialog template by name at run time, so the child is created
          // through TemplateComponent.create rather than a fixed class.
          String childTemplateName = wrapper.getElementDialog();
          if (currentTemplateComponent != null) {
            String childTemplateRefName = "dlg";
            template = builderContext.getOldChildTemplateComponent(childTemplateRefName);
            if (template == null) {
              // The dialog starts with an empty parameter map; showDlg later hands it to the
              // wrapper together with the chosen value.
              template = TemplateComponent.create(childTemplateName, currentTemplateComponent, childTemplateRefName, childTemplateParameters);
            } else {
              template.setTemplateParameters(childTemplateParameters);
            }
          } else {
            template = TemplateComponent.create(childTemplateName);
            template.setTemplateParameters(childTemplateParameters);
          }
          // Adds the script dependencies of the dialog template, looked up by its run-time name.
          LinkUtil.addDynamicTemplateScriptDependencies(builderContext, childTemplateName);

          template.setRefName("dlg");

          TemplateComponent currentTemplateComponent1 = builderContext.getCurrentTemplateComponent();
          if (currentTemplateComponent1 != null) {
            currentTemplateComponent1.addChildTemplateComponent(template.getTemplateName(), template);
          }
          final TemplateComponent linkedTemplate = template;
          new AbstractWrapper(linkedTemplate) {
            public boolean shouldRenderUnWrapped(TBuilderContext builderContext) {
              return false;
            }
          };
          TemplateComponent.buildTemplateComponent(template, builderContext);
        }
        builderContext.append("</span>");
        builderContext.appendNewLine();
        builderContext.appendIndent();
        builderContext.appendNewLine();
        // The initialization script goes into the separate "__JAVASCRIPT_CONTENT__" block, not
        // into the inline markup.
        builderContext.startContentBlock("__JAVASCRIPT_CONTENT__");
        builderContext.appendIndent();
        // The initializer receives the anchor element of the "buildContent" child, a function that
        // returns this combobox, and a function that calls methodCall_showDlg with the value it is
        // given.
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
        builderContext.append(JsStringUtil.stringLiteral(((TemplateComponent) builderContext.getCurrentTemplateComponent()).getEventPath("methodCall_showDlg")));
        builderContext.append("\", {__param__valueName: value});");
        builderContext.appendNewLine();
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("});");
        builderContext.appendNewLine();
        builderContext.endContentBlock();
      }

    } else {
      builderContext.appendIndent();
      builderContext.append("<div");
      builderContext.append(" class=\"regCC\"");
      builderContext.append(">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      {
        // The read-only branch passes isWriteAccessible false and registers the child as
        // "MultiBuildDecorators" rather than "buildContent", matching the read-only branch of
        // doBuildComponentTree.
        Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
        childTemplateParameters.put("wrapper", wrapper);
        childTemplateParameters.put("isWriteAccessible", false);
        TemplateComponent template;
        TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
        if (currentTemplateComponent != null) {
          String childTemplateName = "MultiBuildDecorators";
          template = builderContext.getOldChildTemplateComponent(childTemplateName);
          if (template == null) {
            template = new MultiBuildDecorators_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
          } else {
            template.setTemplateParameters(childTemplateParameters);
          }
        } else {
          template = new MultiBuildDecorators_HtmlTemplateComponent(null, null, null, childTemplateParameters);
        }

        template.setRefName("MultiBuildDecorators");

        TemplateComponent currentTemplateComponent1 = builderContext.getCurrentTemplateComponent();
        if (currentTemplateComponent1 != null) {
          currentTemplateComponent1.addChildTemplateComponent(template.getTemplateName(), template);
        }
        TemplateComponent.buildTemplateComponent(template, builderContext);
      }
      builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</div>");
      builderContext.appendNewLine();
    }
  }

  /**
   * Builds the child component tree without emitting markup and mirrors renderTemplate branch for
   * branch. The child names must match those used there; otherwise the render pass would not find
   * the old children and would create new ones.
   */
  protected void doBuildComponentTree(Map<String, Object> rootMap, TBuilderContext builderContext) {

    if (wrapper.isWriteAccessible()) {
      Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
      childTemplateParameters.put("wrapper", wrapper);
      childTemplateParameters.put("isWriteAccessible", true);
      TemplateComponent template;
      TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
      if (currentTemplateComponent != null) {
        String childTemplateName = "buildContent";
        template = builderContext.getOldChildTemplateComponent(childTemplateName);
        if (template != null) {
          template.setTemplateParameters(childTemplateParameters);
        } else {
          template = new MultiBuildDecorators_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
        }
        currentTemplateComponent.addChildTemplateComponent(template.getTemplateName(), template);
      } else {
        // Unlike renderTemplate, the standalone case here uses the constructor that takes only
        // parameters.
        template = new MultiBuildDecorators_HtmlTemplateComponent(childTemplateParameters);
      }
      TemplateComponent.buildComponentTree(template, builderContext);
      // Same null check as in renderTemplate, so the "dlg" child is built only when the dialog is
      // also rendered.
      if (wrapper.getElementDialog() != null) {
        Map<String, Object> childTemplateParameters1 = TemplateComponent.newParamsMap();
        TemplateComponent template1;
        TemplateComponent currentTemplateComponent1 = builderContext.getCurrentTemplateComponent();
        String childTemplateName = wrapper.getElementDialog();
        if (currentTemplateComponent1 != null) {
          String childTemplateRefName = "dlg";
          template1 = builderContext.getOldChildTemplateComponent(childTemplateRefName);
          if (template1 == null) {
            template1 = TemplateComponent.create(childTemplateName, currentTemplateComponent1, childTemplateRefName, childTemplateParameters1);
          } else {
            template1.setTemplateParameters(childTemplateParameters1);
          }
        } else {
          template1 = TemplateComponent.create(childTemplateName);
          template1.setTemplateParameters(childTemplateParameters1);
        }

        template1.setRefName("dlg");
        TemplateComponent.buildComponentTree(template1, builderContext);
      }
    } else {
      Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
      childTemplateParameters.put("wrapper", wrapper);
      childTemplateParameters.put("isWriteAccessible", false);
      TemplateComponent template;
      TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
      if (currentTemplateComponent != null) {
        String childTemplateName = "MultiBuildDecorators";
        template = builderContext.getOldChildTemplateComponent(childTemplateName);
        if (template != null) {
          template.setTemplateParameters(childTemplateParameters);
        } else {
          template = new MultiBuildDecorators_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
        }
        currentTemplateComponent.addChildTemplateComponent(template.getTemplateName(), template);
      } else {
        template = new MultiBuildDecorators_HtmlTemplateComponent(childTemplateParameters);
      }
      TemplateComponent.buildComponentTree(template, builderContext);
    }
  }

  /**
   * Hands the "dlg" child and the value name to the wrapper. The callback given to it refreshes
   * the parent component, so once the wrapper invokes it the changed values show.
   */
  public void showDlg(String valueName) {
    wrapper.showDlg((TemplateComponent) TemplateComponent.getChildrenTemplateComponents(this).get("dlg"), valueName, new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        Widget.addCommandResponseSafe(getParentTemplateComponent(), HtmlTemplate.refresh(getParentTemplateComponent()));
      }
    });

  }

  /**
   * Produces the script that answers the combobox Load event. It holds a page of at most 200
   * possible values whose name contains the prefix, the ids of the checked values, and a call that
   * updates the widget; skip offsets into the filtered list.
   */
  public String getvalueSelectorData(String prefix, Integer skip) {


    Iterable<Entity> records = new _FunctionTypes._return_P1_E0<Iterable<Entity>, String>() {
      public Iterable<Entity> invoke(String prefix) {
        // Matching ignores case because both the prefix and each name are lower-cased; for
        // example, prefix "Rel" matches "release-2".
        final String lowerCasePrefix = prefix.toLowerCase();
        Iterable<Entity> possibleValues = wrapper.getPossibleValues();
        // An empty prefix returns every possible value without filtering.
        if (lowerCasePrefix == null || lowerCasePrefix.length() == 0) {
          return possibleValues;
        }
        return Sequence.fromIterable(possibleValues).where(new IWhereFilter<Entity>() {
          public boolean accept(Entity it) {
            return ((String) PrimitiveAssociationSemantics.get(it, "name", String.class, null)).toLowerCase().contains(lowerCasePrefix);
          }
        });
      }
    }.invoke((prefix == null ? "" : prefix));

    boolean remote = true;
    // Page size. The literal 200 passed to update below equals it, so a change to one needs the
    // same change to the other.
    int step = 200;
    // Held in Wrappers so the anonymous builder below can assign them. size ends as the number of
    // entries emitted, and exactSize stays true only when no record follows the page.
    final Wrappers._int size = new Wrappers._int(0);
    final Wrappers._boolean exactSize = new Wrappers._boolean(true);

    String data = ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {


        builderContext.appendIndent();
        builderContext.appendIndent();
        builderContext.append("var a = [");


        boolean first = true;
        // Each entry's text is the entity's "name" property.
        final _FunctionTypes._return_P1_E0<? extends String, ? super Entity> renderer = new _FunctionTypes._return_P1_E0<String, Entity>() {
          public String invoke(Entity f) {
            return (String) PrimitiveAssociationSemantics.get(f, "name", String.class, null);
          }
        };
        // The style class is the color that the entity's persistent "Field" class reports for it.
        final _FunctionTypes._return_P1_E0<? extends String, ? super Entity> styleRenderer = new _FunctionTypes._return_P1_E0<String, Entity>() {
          public String invoke(Entity f) {
            FieldImpl field = ((FieldImpl) DnqUtils.getPersistentClassInstance(f, "Field"));
            return field.getMyColor(f);
          }
        };

        int count = 0;
        // one record beyond the page tells whether the list is complete
        Iterator<Entity> iter = Sequence.fromIterable(QueryOperations.take(QueryOperations.skip(records, (skip == null ? 0 : skip)), step + 1)).iterator();

        // Example: with 450 matches and skip 200, 201 records are fetched, 200 are emitted and one
        // is left, so exactSize becomes false. With skip 400 only 50 remain, all 50 are emitted
        // and exactSize stays true.
        while (iter.hasNext() && count < step) {
          count++;
          Entity r = iter.next();
          String v = renderer.invoke(r);
          // A comma goes before every entry except the first.
          if (!(first)) {
            builderContext.append(",");
          } else {
            first = false;
          }

          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral(v));
          builderContext.append("\", id: \"");
          // The id is the entity's TypeConvertManager string, the same form used for the checked
          // list, so the client can match checked ids against entries.
          builderContext.append(JsStringUtil.stringLiteral(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).<Entity>toString(r)));
          builderContext.append("\", styleClass: \"");
          builderContext.append(JsStringUtil.stringLiteral(styleRenderer.invoke(r)));
          builderContext.append("\"}");
        }

        size.value = count;

        if (iter.hasNext()) {
          exactSize.value = false;
        }
        builderContext.append("];");
        builderContext.appendNewLine();
        builderContext.appendIndent();
        builderContext.append("var checked = [");


        boolean first1 = true;

        // The checked ids come from the same bound value as the rendered combobox, registered
        // again here under the "valueSelector" input name with the same populator.
        Iterable<Entity> checkedItems = InputUtil.toSequence((Iterable<Entity>) builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(wrapper.getFakeValue(), new ValuePopulator() {
          public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
            BoundValue<Iterable<Entity>> typedBoundValue = (BoundValue<Iterable<Entity>>) boundValue;
            wrapper.setFakeValue((Iterable) typedBoundValue.getParameterValues(Entity.class));
          }
        }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueSelector"), true), true));

        for (Entity item : Sequence.fromIterable(checkedItems)) {
          if (!(first1)) {
            builderContext.append(",");
          } else {
            first1 = false;
          }
          builderContext.append("\"");
          builderContext.append(JsStringUtil.stringLiteral(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).<Entity>toString(item)));
          builderContext.append("\"");
        }

        builderContext.append("];");
        builderContext.appendNewLine();
        builderContext.appendIndent();

        // Finds the combobox on the client by widget id and passes it the page, the checked ids,
        // the emitted count, the page size and whether the list is complete.
        builderContext.append("cr.findGlobal(\"");
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "valueSelector"))));
        builderContext.append("\", []).update(a, checked, ");
        builderContext.append(String.valueOf(size.value));
        builderContext.append(", undefined, undefined, true, ");
        builderContext.append(String.valueOf(200));
        builderContext.append(", ");
        builderContext.append(String.valueOf(exactSize.value));
        builderContext.append(")");
        builderContext.append(";");
        builderContext.appendNewLine();

        builderContext.appendNewLine();
      }
    }, false, this);
    return data;

  }

}
