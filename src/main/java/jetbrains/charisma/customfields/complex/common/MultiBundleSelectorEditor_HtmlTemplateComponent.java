/*
 * Renders a multi-value bundle custom field of an issue as an attribute link and, when the user
 * may edit it, adds a bound combobox whose choices are sent page by page in answer to events.
 * onEnter resolves the field wrapper from the "cf" and "issue" template parameters. The
 * before-render handler then copies the presentation, colour class and write access into fields
 * that renderTemplate reads, so onEnter must run before any render or handler. The "Load" event
 * asks getvalueSelectorData for a script that fills the combobox. When the wrapper names an
 * element dialog, a child "dlg" is built and an emitted script links the add-value link to
 * showDlg.
 */
package jetbrains.charisma.customfields.complex.common;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import java.util.Iterator;
import java.util.Map;

import jetbrains.charisma.smartui.dto.IssueRequestDataHolder;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.IWhereFilter;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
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
 * Template component for the editor; its state lives in the wrapper and in the render fields below
 * it.
 */
public class MultiBundleSelectorEditor_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Set once in onEnter and used by every handler, render method and callback here, each of which
   * dereferences it, so all of them depend on onEnter having run first.
   */
  private MultiBundleFieldWrapper wrapper;
  /**
   * These three are refreshed by the before-render handler on each render, so renderTemplate sees
   * the wrapper's state as of that render rather than as of onEnter.
   */
  private boolean isWriteAccessible;
  private String presentation;
  private String cssClazz;
  public MultiBundleSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }
  public MultiBundleSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }
  public MultiBundleSelectorEditor_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }
  public MultiBundleSelectorEditor_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }
  /**
   * Constructors without a parent or controller pass null for them; the forms that take no name
   * use the fixed template name "MultiBundleSelectorEditor".
   */
  public MultiBundleSelectorEditor_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "MultiBundleSelectorEditor", templateParameters);
  }
  public MultiBundleSelectorEditor_HtmlTemplateComponent() {
    super(null, null, "MultiBundleSelectorEditor");
  }
  protected void initEventHandlers() {
    beforeRenderHandler = new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(final TBuilderContext builderContext) {
        // Snapshot taken just before rendering; renderTemplate reads these fields instead of
        // asking the wrapper again.
        presentation = wrapper.getPresentation();
        // The colour class comes only from the first entity in the field's current value: its
        // "Field" persistent class instance is asked for the colour of that entity.
        cssClazz = ((FieldImpl)DnqUtils.getPersistentClassInstance(QueryOperations.getFirst(wrapper.getValue()), "Field")).getMyColor(QueryOperations.getFirst(wrapper.getValue()));
        isWriteAccessible = wrapper.isWriteAccessible();
      }
    };
    // The change action is empty; the guard returns the wrapper's write access, so a change event
    // is handled only while the field is writable.
    this.addEventHandler(new TemplateEventHandler(getWidget("valueSelector").getEventName("change"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
      }
    }, new _FunctionTypes._return_P0_E0<Boolean>() {
      public Boolean invoke() {
        return wrapper.isWriteAccessible();
      }
    }));
    // "Load" reads the typed prefix and the paging offset from the event, builds the option script
    // and sends it back as an eval response, which the client runs to update the combobox.
    this.addEventHandler(new TemplateEventHandler(getWidget("valueSelector").getEventName("Load"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        String prefix = (String)ControllerOperations.getEventParameter("prefix", String.class);
        Integer skip = (Integer)ControllerOperations.getEventParameter("skip", Integer.class);
        String data = MultiBundleSelectorEditor_HtmlTemplateComponent.this.getvalueSelectorData(prefix, skip);
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(data));
      }
    }));
    // Called by the script emitted in renderTemplate, which posts the entered value under
    // "__param__valueName".
    this.addEventHandler(new TemplateEventHandler(getEventPath("methodCall_showDlg")) {
      public void handle() {
        String __param__valueName = (String)ControllerOperations.getEventParameter("__param__valueName", String.class);
        MultiBundleSelectorEditor_HtmlTemplateComponent.this.showDlg(__param__valueName);
      }
    });
  }
  protected void onEnter() {
    // The wrapper comes from the custom field type of "cf" for the given issue and is cast to
    // MultiBundleFieldWrapper, so that type must hand back this wrapper class.
    wrapper = (MultiBundleFieldWrapper)(Object)IssueRequestDataHolder.get().getCustomFieldType((Entity)getTemplateParameters().get("cf")).getFieldWrapper((Entity)getTemplateParameters().get("issue"), (Entity)getTemplateParameters().get("cf"));
    // The callback runs later, outside this method, so the component is captured in a final local
    // for use inside it.
    final MultiBundleSelectorEditor_HtmlTemplateComponent it = this;
    wrapper.registerCallback(new _FunctionTypes._void_P1_E0<String>() {
      public void invoke(String message) {
        // Each message from the wrapper becomes a highlight command on the valueSelector combobox,
        // looked up by its parameter name and widget id.
        Widget.addCommandResponseSafe(it.getWidget(ParameterUtil.getParameterString("valueSelector", new Object[0])), HtmlComboBoxComponent.highlight(it.getWidget(ParameterUtil.getParameterString("valueSelector", new Object[0])).getWidgetId(), message));
      }
    });
  }
  protected void renderTemplate(final Map<String, Object> rootMap, final TBuilderContext builderContext) {
    // Writable fields wrap the anchor in a div whose onclick runs regMBC2; read-only fields get
    // the same anchor without that div.
    if (((MultiBundleSelectorEditor_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).isWriteAccessible) {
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
      builderContext.append("<a");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("valueSelectorAnchor"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      // The anchor id is the labeled input name of "valueSelectorAnchor", passed through checkId
      // and HTML-escaped.
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueSelectorAnchor")})));
      builderContext.append("\"");
      builderContext.append(" title=\"");
      // The title is a localized message built from the builder context, the escaped field name
      // and the escaped presentation; the finished text is escaped once more for the attribute.
      builderContext.append(HtmlStringUtil.html(((Localizer)ServiceLocator.getBean("localizer")).localizedMsg("MultiBundleSelectorEditor.{0}_{1}", new Object[]{builderContext, HtmlStringUtil.html(wrapper.getFieldNamePresentation()), HtmlStringUtil.html(presentation)})));
      builderContext.append("\"");
      builderContext.append(" class=\"attribute ");
      // The colour class from the first value is added next to "attribute", so the link shows that
      // value's colour.
      builderContext.append(cssClazz);
      builderContext.append(" ");
      if (!(((MultiBundleSelectorEditor_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).isWriteAccessible)) {
        builderContext.append("disabled");
      }
      builderContext.append("\"");
      builderContext.append(" href=\"javascript:void(0)\">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      // In vertical-properties mode a colour mark span is drawn before the text.
      if (IssueRequestDataHolder.get().getVerticalProperties()) {
        builderContext.appendIndent();
        builderContext.append("<span class=\"attribute-color-mark ");
        builderContext.append(cssClazz);
        builderContext.append("\">");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        // Only the issue's priority field shows a letter in the mark: the first character of the
        // presentation, e.g. "Major" gives "M", and a null or empty presentation gives an empty
        // mark.
        if (IssueRequestDataHolder.get().isVerticalPropertiesIssuePriorityField((Entity)builderContext.getCurrentTemplateComponent().getTemplateParameters().get("issue"), (Entity)builderContext.getCurrentTemplateComponent().getTemplateParameters().get("cf"))) {
          builderContext.append(HtmlStringUtil.html(isEmpty_e8s6ls_a0a0a0a0a0a5a0a0a0f0f0a0a0a0a0b0c(presentation) ? "" : presentation.charAt(0)));
        }
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("</span>");
        builderContext.appendNewLine();
      }
      builderContext.appendIndent();
      builderContext.append("");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append(HtmlStringUtil.html(presentation));
      builderContext.appendNewLine();
      // The caret icon is shown only in vertical-properties mode and only when the field is
      // writable.
      if (IssueRequestDataHolder.get().getVerticalProperties() && isWriteAccessible) {
        builderContext.appendIndent();
        builderContext.append("<span class=\"ring-font-icon ring-font-icon_caret-down\"></span>");
        builderContext.appendNewLine();
      }
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</a>");
      builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</div>");
      builderContext.appendNewLine();
    } else {
      builderContext.appendIndent();
      builderContext.append("<a");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("valueSelectorAnchor"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueSelectorAnchor")})));
      builderContext.append("\"");
      builderContext.append(" title=\"");
      builderContext.append(HtmlStringUtil.html(((Localizer)ServiceLocator.getBean("localizer")).localizedMsg("MultiBundleSelectorEditor.{0}_{1}", new Object[]{builderContext, HtmlStringUtil.html(wrapper.getFieldNamePresentation()), HtmlStringUtil.html(presentation)})));
      builderContext.append("\"");
      builderContext.append(" class=\"attribute ");
      builderContext.append(cssClazz);
      builderContext.append(" ");
      if (!(((MultiBundleSelectorEditor_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).isWriteAccessible)) {
        builderContext.append("disabled");
      }
      builderContext.append("\"");
      builderContext.append(" href=\"javascript:void(0)\">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      if (IssueRequestDataHolder.get().getVerticalProperties()) {
        builderContext.appendIndent();
        builderContext.append("<span class=\"attribute-color-mark ");
        builderContext.append(cssClazz);
        builderContext.append("\">");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        if (IssueRequestDataHolder.get().isVerticalPropertiesIssuePriorityField((Entity)builderContext.getCurrentTemplateComponent().getTemplateParameters().get("issue"), (Entity)builderContext.getCurrentTemplateComponent().getTemplateParameters().get("cf"))) {
          // Same first-letter rule as in the writable branch, using its own empty-test helper.
          builderContext.append(HtmlStringUtil.html(isEmpty_e8s6ls_a0a0a0a0a0a5a0a0a0f0a0a0a0a0a1a2(presentation) ? "" : presentation.charAt(0)));
        }
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("</span>");
        builderContext.appendNewLine();
      }
      builderContext.appendIndent();
      builderContext.append("");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append(HtmlStringUtil.html(presentation));
      builderContext.appendNewLine();
      if (IssueRequestDataHolder.get().getVerticalProperties() && isWriteAccessible) {
        builderContext.appendIndent();
        builderContext.append("<span class=\"ring-font-icon ring-font-icon_caret-down\"></span>");
        builderContext.appendNewLine();
      }
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</a>");
      builderContext.appendNewLine();
    }
    // Only writable fields get the combobox element that holds the selected values.
    if (((MultiBundleSelectorEditor_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).isWriteAccessible) {
      // Binds the wrapper's fake value to the valueSelector input; when the form is posted the
      // populator reads the posted entities and stores them back with setFakeValue. The returned
      // value is the one rendered into _valueId.
      final Iterable<Entity> value = (Iterable)builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(wrapper.getFakeValue(), new ValuePopulator() {
        public void populate(final BoundValue boundValue, final ITemplateComponentProvider builderContext) {
          BoundValue<Iterable<Entity>> typedBoundValue = boundValue;
          wrapper.setFakeValue((Iterable)typedBoundValue.getParameterValues(Entity.class));
        }
      }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueSelector"), true, new Object[0]), true);
      builderContext.appendIndent();
      builderContext.append("<div");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("valueSelector"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueSelector")})));
      builderContext.append("\"");
      builderContext.append(" class=\"combobox bind\"");
      builderContext.append(" _valueId=\"");
      // The bound value is turned into text by TypeConverterUtil and HTML-escaped before it goes
      // into the attribute.
      builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(value)));
      builderContext.append("\"");
      builderContext.append("></div>");
      builderContext.appendNewLine();
    }
    // The wrapper's element dialog name selects the child template; with none, no dialog and no
    // add-value script are emitted.
    if (wrapper.getElementDialog() != null) {
      builderContext.appendIndent();
      builderContext.append("<span class=\"comboDialogHolder\">");
      final Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
      final TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
      final String childTemplateName = wrapper.getElementDialog();
      TemplateComponent childTemplateComponent;
      // An old child under ref name "dlg" is reused with fresh, empty parameters; otherwise a new
      // one is created. doBuildComponentTree follows the same steps, and showDlg later finds the
      // child under "dlg".
      if (currentTemplateComponent != null) {
        final String childTemplateRefName = "dlg";
        childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateRefName);
        if (childTemplateComponent == null) {
          childTemplateComponent = TemplateComponent.create(childTemplateName, currentTemplateComponent, childTemplateRefName, childTemplateParameters);
        } else {
          childTemplateComponent.setTemplateParameters(childTemplateParameters);
        }
      } else {
        childTemplateComponent = TemplateComponent.create(childTemplateName);
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      }
      // Script dependencies of the dialog template are added before it is built into the page.
      LinkUtil.addDynamicTemplateScriptDependencies(builderContext, childTemplateName);
      childTemplateComponent.setRefName("dlg");
      final TemplateComponent templateComponent = builderContext.getCurrentTemplateComponent();
      if (templateComponent != null) {
        // The child is also registered with the current component, keyed by its template name.
        templateComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
      }
      new AbstractWrapper(childTemplateComponent) {
        public boolean shouldRenderUnWrapped(final TBuilderContext builderContext) {
          return false;
        }
      };

      // The dialog is built inside the comboDialogHolder span, which is closed right after it.
      TemplateComponent.buildTemplateComponent(childTemplateComponent, builderContext);
      builderContext.append("</span>");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.appendNewLine();
      // Script content goes into the separate JavaScript block rather than inline into the HTML.
      builderContext.startContentBlock("__JAVASCRIPT_CONTENT__");
      builderContext.appendIndent();
      // Sets up the add-value link on the anchor: the first function returns the combobox widget,
      // and the second posts the chosen value to methodCall_showDlg, which reaches the handler
      // registered in initEventHandlers.
      builderContext.append("charisma.smartui.AddCfValueCombo.initAddValueLinkWithSearchHint($(cr.findGlobal(\"");
      builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "valueSelectorAnchor"))));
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
  /**
   * Builds the component tree for the "dlg" child without rendering it, using the same
   * reuse-or-create steps as renderTemplate.
   */
  protected void doBuildComponentTree(final Map<String, Object> rootMap, final TBuilderContext builderContext) {
    if (wrapper.getElementDialog() != null) {
      final Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
      final TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
      final String childTemplateName = wrapper.getElementDialog();
      TemplateComponent childTemplateComponent;
      if (currentTemplateComponent != null) {
        final String childTemplateRefName = "dlg";
        childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateRefName);
        if (childTemplateComponent == null) {
          childTemplateComponent = TemplateComponent.create(childTemplateName, currentTemplateComponent, childTemplateRefName, childTemplateParameters);
        } else {
          childTemplateComponent.setTemplateParameters(childTemplateParameters);
        }
      } else {
        childTemplateComponent = TemplateComponent.create(childTemplateName);
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      }
      childTemplateComponent.setRefName("dlg");
      TemplateComponent.buildComponentTree(childTemplateComponent, builderContext);
    }
  }
  /**
   * Opens the dialog built under "dlg" for the given value name; once it finishes, the callback
   * sends a refresh of the parent component so the changed field is drawn again.
   */
  public void showDlg(final String valueName) {
    wrapper.showDlg((TemplateComponent)TemplateComponent.getChildrenTemplateComponents(this).get("dlg"), valueName, new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        Widget.addCommandResponseSafe(getParentTemplateComponent(), HtmlTemplate.refresh(getParentTemplateComponent()));
      }
    });
  }
  /**
   * Returns a script that fills the combobox with one page of matching values and marks the
   * selected ones. Example with 450 matches and a page of 200: skip 200 takes 201 records, writes
   * 200 and leaves exactSize false; skip 400 finds 50, writes 50 and leaves exactSize true.
   */
  public String getvalueSelectorData(String prefix, final Integer skip) {
    // The inline function narrows the wrapper's possible values to those whose name contains the
    // prefix, ignoring case; a null prefix is passed as "" and then keeps every value.
    Iterable<Entity> records = new _FunctionTypes._return_P1_E0<Iterable<Entity>, String>() {
      public Iterable<Entity> invoke(String prefix) {
        final String lowerCasePrefix = prefix.toLowerCase();
        Iterable<Entity> possibleValues = wrapper.getPossibleValues();
        if (lowerCasePrefix != null && lowerCasePrefix.length() != 0) {
          possibleValues = Sequence.fromIterable(possibleValues).where(new IWhereFilter<Entity>() {
            public boolean accept(Entity it) {
              return ((String)PrimitiveAssociationSemantics.get(it, "name", String.class, null)).toLowerCase().contains(lowerCasePrefix);
            }
          });
        }
        return possibleValues;
      }
    }.invoke((prefix == null ? "" : prefix));
    final boolean remote = true;
    // Page size: at most this many records are written per request, and the same number is passed
    // to update.
    final int step = 200;

    // These holders let the closure below report the written count and whether the page ran out of
    // records.
    final Wrappers._int size = new Wrappers._int(0);
    final Wrappers._boolean exactSize = new Wrappers._boolean(true);
    final String data = ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
      builderContext.appendIndent();
      builderContext.appendIndent();
      builderContext.append("var a = [");
      boolean first = true;
      // The option text is the entity's "name" property.
      _FunctionTypes._return_P1_E0<? extends String, ? super Entity> renderer = new _FunctionTypes._return_P1_E0<String, Entity>() {
        public String invoke(Entity f) {
          return (String)PrimitiveAssociationSemantics.get(f, "name", String.class, null);
        }
      };
      // The option style comes from the tweaked colour that the "Field" persistent class gives for
      // the entity.
      _FunctionTypes._return_P1_E0<? extends String, ? super Entity> styleRenderer = new _FunctionTypes._return_P1_E0<String, Entity>() {
        public String invoke(Entity f) {
          return ((FieldImpl)DnqUtils.getPersistentClassInstance(f, "Field")).getMyColorTweaked(f);
        }
      };
      int count = 0;
      // one record beyond the page tells whether the list was cut
      Iterator<Entity> iter = Sequence.fromIterable(QueryOperations.take(QueryOperations.skip(records, (skip == null ? 0 : skip)), step + 1)).iterator();
      // The count check stops at the page size, so the extra record taken is never written and
      // only shows that more records exist.
      while (iter.hasNext() && count < step) {
        count++;
        Entity r = iter.next();
        String v = renderer.invoke(r);
        // Commas go between entries only, so the array never starts with one.
        if (!first) {
          builderContext.append(",");
        } else {
          first = false;
        }
        builderContext.append("{text: \"");
        builderContext.append(JsStringUtil.stringLiteral(v));
        builderContext.append("\", id: \"");
        // The option id is the entity turned into text by the typeConvertManager bean and escaped
        // as a JavaScript string literal.
        builderContext.append(JsStringUtil.stringLiteral((String)((TypeConvertManager)ServiceLocator.getBean("typeConvertManager")).toString(r)));
        builderContext.append("\", styleClass: \"");
        builderContext.append(JsStringUtil.stringLiteral(styleRenderer.invoke(r)));
        builderContext.append("\"}");
      }
      size.value = count;
      // A record left after the loop means the list was cut, so the size sent is a lower bound
      // rather than exact.
      if (iter.hasNext()) {
        exactSize.value = false;
      }
      builderContext.append("];");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append("var checked = [");
      boolean firstChecked = true;
      // The checked list comes from registering the same valueSelector input again, so a posted
      // selection goes back into the fake value just as it does at render time.
      Iterable<Entity> checkedItems = InputUtil.toSequence((Iterable)builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(wrapper.getFakeValue(), new ValuePopulator() {
        public void populate(final BoundValue boundValue, final ITemplateComponentProvider builderContext) {
          BoundValue<Iterable<Entity>> typedBoundValue = boundValue;
          wrapper.setFakeValue((Iterable)typedBoundValue.getParameterValues(Entity.class));
        }
      }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueSelector"), true, new Object[0]), true));
      for (Entity item : Sequence.fromIterable(checkedItems)) {
        if (!firstChecked) {
          builderContext.append(",");
        } else {
          firstChecked = false;
        }
        builderContext.append("\"");
        // Selected entities are written with the same id conversion as the options, so the client
        // can match the checked ids against them.
        builderContext.append(JsStringUtil.stringLiteral((String)((TypeConvertManager)ServiceLocator.getBean("typeConvertManager")).toString(item)));
        builderContext.append("\"");
      }
      builderContext.append("];");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      // Calls update on the valueSelector widget with the options, the checked ids, the written
      // count, two undefined arguments, true, the page size and the exactness flag.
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
  /**
   * True for null or empty text; used by the writable branch of renderTemplate.
   */
  public static boolean isEmpty_e8s6ls_a0a0a0a0a0a5a0a0a0f0f0a0a0a0a0b0c(String text) {
    return text == null || text.length() == 0;
  }
  /**
   * Same null-or-empty test, used by the read-only branch.
   */
  public static boolean isEmpty_e8s6ls_a0a0a0a0a0a5a0a0a0f0a0a0a0a0a1a2(String text) {
    return text == null || text.length() == 0;
  }
}
