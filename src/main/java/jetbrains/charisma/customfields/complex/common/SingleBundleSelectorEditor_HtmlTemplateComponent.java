/*
 * Renders an editor for a single-value custom field of an issue: a link showing the current value
 * and, when the field is writable, a combobox bound to the field wrapper, plus an optional child
 * dialog for adding a value. onEnter resolves the wrapper from the "cf" and "issue" template
 * parameters. The before-render handler then copies the wrapper's presentation, CSS class and
 * write flag into fields, and renderTemplate reads those fields, so the wrapper must be set before
 * either runs. The combobox list is built by getvalueSelectorData as a JavaScript snippet, which
 * is either embedded in the page or returned on the widget's Load event. A child dialog with ref
 * name "dlg" is created in both doBuildComponentTree and renderTemplate, and showDlg, reached from
 * client script through the methodCall_showDlg event, hands that child to the wrapper.
 */
package jetbrains.charisma.customfields.complex.common;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import java.util.Iterator;
import java.util.Map;

import jetbrains.charisma.smartui.dto.IssueRequestDataHolder;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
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

public class SingleBundleSelectorEditor_HtmlTemplateComponent extends TemplateComponent {

  /**
   * Assigned in onEnter from the custom field type of the "cf" parameter; every event handler,
   * render step and data method dereferences it, so none of them can run before onEnter.
   */
  private SingleBundleFieldWrapper wrapper;
  /**
   * Copied from the wrapper by the before-render handler and read by renderTemplate to choose
   * between the editable and the read-only markup.
   */
  private boolean isWriteAccessible;
  /**
   * Display text of the current value, taken from wrapper.getPresentation() before each render; it
   * is used for the link text, the title and the first-letter color mark.
   */
  private String presentation;
  /**
   * CSS class from wrapper.getCssClass(), appended unescaped to the anchor and color-mark class
   * attributes.
   */
  private String cssClazz;


  public SingleBundleSelectorEditor_HtmlTemplateComponent(final TemplateComponent parentTemplateComponent, final String templateName, Map<String,Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  // without parameters
  @SuppressWarnings("UnusedDeclaration")
  public SingleBundleSelectorEditor_HtmlTemplateComponent(final TemplateComponent parentTemplateComponent, final String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  // without parent
  public SingleBundleSelectorEditor_HtmlTemplateComponent(final TemplateActionController templateActionController, final String templateName, Map<String,Object> templateParameters) {
  	  super(templateActionController, null, templateName, templateParameters);
	}

  public SingleBundleSelectorEditor_HtmlTemplateComponent(final TemplateActionController templateActionController, final TemplateComponent parentTemplateComponent, final String templateName, Map<String,Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  /**
   * Constructors that take no template name use "SingleBundleSelectorEditor", and the missing
   * controller or parent is passed as null.
   */
  public SingleBundleSelectorEditor_HtmlTemplateComponent(Map<String,Object> templateParameters) {
    super(null, null, "SingleBundleSelectorEditor", templateParameters);
  }

  // without templateName, without parameters
  @SuppressWarnings("UnusedDeclaration")
  public SingleBundleSelectorEditor_HtmlTemplateComponent() {
    super(null, null, "SingleBundleSelectorEditor");
  }


  protected void initEventHandlers() {
    // Runs before each render, so the three snapshot fields reflect the wrapper's state at that
    // moment rather than at onEnter.
    this.beforeRenderHandler = new _FunctionTypes._void_P1_E0<TBuilderContext>() { @Override public void invoke(TBuilderContext builderContext) {
      presentation = wrapper.getPresentation();
      cssClazz = wrapper.getCssClass();
      isWriteAccessible = wrapper.isWriteAccessible();
    }};
    // Change event of the combobox: the action body is empty, and the second callback reports
    // wrapper.isWriteAccessible() at event time rather than the snapshot field.
    addEventHandler(new TemplateEventHandler(getWidget("valueSelector").getEventName("change"), new _FunctionTypes._void_P0_E0() {
        public void invoke() {
        }
      }, new _FunctionTypes._return_P0_E0<Boolean>() {public Boolean invoke() {
        return SingleBundleSelectorEditor_HtmlTemplateComponent.this.wrapper.isWriteAccessible();
      }}));
    // Load event of the combobox: the "prefix" and "skip" event parameters are passed to
    // getvalueSelectorData, and the resulting script text is sent back as an eval response.
    addEventHandler(new TemplateEventHandler(getWidget("valueSelector").getEventName("Load"), new _FunctionTypes._void_P0_E0() {
        public void invoke() {
          String data = SingleBundleSelectorEditor_HtmlTemplateComponent.this.getvalueSelectorData(
            (String) ControllerOperations.getEventParameter("prefix", String.class),
            (Integer) ControllerOperations.getEventParameter("skip", Integer.class)
          );
          SingleBundleSelectorEditor_HtmlTemplateComponent.this.addCommandResponse(
            ResponseFactory.getJsResponseFactory().getEvalResponse(data)
          );
        }
      }));
    // The event path matches the one emitted into the client script at the end of renderTemplate,
    // whose callback passes the chosen value as __param__valueName.
    addEventHandler(new TemplateEventHandler(this.getEventPath("methodCall_showDlg")) {
      public void handle() {
        SingleBundleSelectorEditor_HtmlTemplateComponent.this.showDlg(
          (String) ControllerOperations.getEventParameter("__param__valueName", String.class)
        );
      }
    });
  }

  protected void onEnter() {
    // Asks the custom field type of the "cf" entity for its wrapper over the "issue" entity. The
    // cast through Object throws ClassCastException if that type returns any other wrapper kind.
    wrapper = (SingleBundleFieldWrapper) (Object) IssueRequestDataHolder.get().getCustomFieldType((Entity)getTemplateParameters().get("cf")).getFieldWrapper((Entity)getTemplateParameters().get("issue"), (Entity)getTemplateParameters().get("cf"));
    // Captured so the callback below can reach this component's widgets.
    final SingleBundleSelectorEditor_HtmlTemplateComponent it = this;
    // When the wrapper reports a message, a highlight command carrying that message is queued for
    // the valueSelector combobox.
    wrapper.registerCallback(new _FunctionTypes._void_P1_E0<String>() {
      public void invoke(String message) {
        Widget.addCommandResponseSafe(it.getWidget(ParameterUtil.getParameterString("valueSelector")),
                                      HtmlComboBoxComponent.highlight(it.getWidget(ParameterUtil.getParameterString("valueSelector")).getWidgetId(), message));
      }
    });
  }

  protected void renderTemplate(Map<String, Object> __param, TBuilderContext builderContext) {
    // The flag is read from the component currently being built. Writable fields get the anchor
    // inside a "regCC" div with an onclick handler, while read-only fields get the bare anchor
    // from the else branch.
    if (((SingleBundleSelectorEditor_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).isWriteAccessible) {
// HTML:
      builderContext.appendIndent();
      builderContext.append("<div class=\"regCC\" onclick=\"");
      builderContext.appendIndent();
      builderContext.appendIndent();
      builderContext.append("return regCC2(this, event);");
      builderContext.appendNewLine();
      builderContext.appendNewLine();
      builderContext.append("\">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      builderContext.append("<a");
      builderContext.append(" cn=\"");
      // The cn attribute carries the ref path and the id comes from checkId on the labeled input
      // name, so the client script at the end can locate this anchor as "valueSelectorAnchor".
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("valueSelectorAnchor"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().
        getFullLabeledInputName("valueSelectorAnchor"))));

      builderContext.append("\"");
      builderContext.append(" title=\"");
      // The title is a localized message filled with the field name and the presentation; both
      // arguments are HTML-escaped, and then the whole message is escaped again.
      builderContext.append(HtmlStringUtil.html((((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("SingleBundleSelectorEditor.{0}_{1}", builderContext, HtmlStringUtil.html(wrapper.getFieldNamePresentation()), HtmlStringUtil.html(presentation)))));
      builderContext.append("\"");
      builderContext.append(" class=\"attribute ");
      builderContext.append(cssClazz);
      builderContext.append(" ");
      if (!isWriteAccessible) {
        builderContext.append("disabled");
      }
      builderContext.append("\"");
      builderContext.append(" href=\"javascript:void(0)\">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();

      // In the vertical properties layout, a color-mark span styled with the field's CSS class
      // precedes the value text.
      if (IssueRequestDataHolder.get().getVerticalProperties()) {
        builderContext.appendIndent();
        builderContext.append("<span class=\"attribute-color-mark ");
        builderContext.append(cssClazz);
        builderContext.append("\">");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        if (IssueRequestDataHolder.get().isVerticalPropertiesIssuePriorityField((Entity)builderContext.getCurrentTemplateComponent().getTemplateParameters().get("issue"), (Entity)builderContext.getCurrentTemplateComponent().getTemplateParameters().get("cf"))) {
          // Only the issue's priority field shows a letter in the mark: presentation "Major"
          // yields "M", while a null or empty presentation yields "" instead of failing on
          // charAt(0).
          builderContext.append(HtmlStringUtil.html(isEmpty_7w8cdz_a0a0a0a0a0a5a0a0a0f0f0a0a0a0a0b0c(presentation) ? "" : presentation.charAt(0)));
        }
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("</span>");
        builderContext.appendNewLine();
        builderContext.appendIndent();
        builderContext.append("");
        builderContext.appendNewLine();
      }

      builderContext.appendIndent();
      builderContext.append(HtmlStringUtil.html(presentation));
      builderContext.appendNewLine();

      // The caret icon appears only when there is text to show, the layout is vertical and the
      // field is writable.
      if (isNotEmpty_7w8cdz_a0a0a0e0f0f0a0a0a0a0b0c(presentation) && IssueRequestDataHolder.get().getVerticalProperties() && isWriteAccessible) {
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
// HTML:
      builderContext.appendIndent();
      // Read-only branch: the same anchor, title, class and color-mark markup as above, but
      // without the clickable wrapper div.
      builderContext.append("<a");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("valueSelectorAnchor"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().
        getFullLabeledInputName("valueSelectorAnchor"))));

      builderContext.append("\"");
      builderContext.append(" title=\"");
      builderContext.append(HtmlStringUtil.html((((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("SingleBundleSelectorEditor.{0}_{1}", builderContext, HtmlStringUtil.html(wrapper.getFieldNamePresentation()), HtmlStringUtil.html(presentation)))));
      builderContext.append("\"");
      builderContext.append(" class=\"attribute ");
      builderContext.append(cssClazz);
      builderContext.append(" ");
      if (!isWriteAccessible) {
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
          // Same first-letter rule as the writable branch: an empty or null presentation gives "".
          builderContext.append(HtmlStringUtil.html(isEmpty_7w8cdz_a0a0a0a0a0a5a0a0a0f0a0a0a0a0a1a2(presentation) ? "" : presentation.charAt(0)));
        }
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("</span>");
        builderContext.appendNewLine();
        builderContext.appendIndent();
        builderContext.append("");
        builderContext.appendNewLine();
      }
      builderContext.appendIndent();
      builderContext.append(HtmlStringUtil.html(presentation));
      builderContext.appendNewLine();

      if (isNotEmpty_7w8cdz_a0a0a0e0f0a0a0a0a0a1a2(presentation) && IssueRequestDataHolder.get().getVerticalProperties() && isWriteAccessible) {
        builderContext.appendIndent();
        builderContext.append("<span class=\"ring-font-icon ring-font-icon_caret-down\"></span>");
        builderContext.appendNewLine();
      }

      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</a>");
      builderContext.appendNewLine();
    }

    // Only writable fields register an input. registerInputValue is given the wrapper's current
    // fake value and returns the value used below for _valueId, and on submit the populator
    // converts the posted "valueSelector" parameter to an Entity and stores it with setFakeValue.
    if (((SingleBundleSelectorEditor_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).isWriteAccessible) {
// Input:
      Entity value = (Entity) builderContext.getCurrentTemplateComponent().registerInputValue(
        BoundValue.create(((SingleBundleSelectorEditor_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).wrapper.getFakeValue(),
          new ValuePopulator() {
            public void populate(BoundValue boundValue, ITemplateComponentProvider provider) {
              BoundValue<Entity> bv = boundValue;
              ((SingleBundleSelectorEditor_HtmlTemplateComponent) provider.getCurrentTemplateComponent()).wrapper.setFakeValue((Entity) bv.getParameterValue(Entity.class));
            }
          }),
        ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueSelector"), true),
        false);

// HTML:
      builderContext.appendIndent();
      builderContext.append("<div");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("valueSelector"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().
        getFullLabeledInputName("valueSelector"))));

      builderContext.append("\"");
      builderContext.append(" class=\"combobox bind\" _valueId=\"");
      // The combobox's selected id is the string conversion of the bound entity.
      builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(value)));
      builderContext.append("\"");
      // With eager loading, the combobox is marked local and the full value list is embedded in
      // the page; otherwise the list arrives through the Load event handler.
      if (wrapper.eagerLoadValues()) {
        builderContext.append(" local=\"true\"");
      }
      builderContext.append(">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      if (wrapper.eagerLoadValues()) {
        builderContext.appendIndent();
        builderContext.append("<div style=\"display: none\" class=\"comboboxList\">");
        // The embedded list is the same script that the Load handler returns, produced with an
        // empty prefix and a null skip and HTML-escaped to fit inside the hidden div.
        builderContext.append(HtmlStringUtil.html(((SingleBundleSelectorEditor_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).getvalueSelectorData("", null)));
        builderContext.append("</div>");
        builderContext.appendNewLine();
      }
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</div>");
      builderContext.appendNewLine();
    }

    // A dialog child is rendered only when the wrapper names a dialog template.
    if (wrapper.getElementDialog() != null) {
// HTML:
      builderContext.appendIndent();
      builderContext.append("<span class=\"comboDialogHolder\">");
// Child template:
      java.util.Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();

      TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
      String childTemplateName = wrapper.getElementDialog();
      TemplateComponent childTemplateComponent;
      if (currentTemplateComponent != null) {
        String childTemplateRefName = "dlg";
        // An existing child under "dlg" from the previous build is reused and only its parameters
        // are reset to a fresh empty map, so it keeps its own state across re-renders.
        childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateRefName);
        if (childTemplateComponent == null) {
          childTemplateComponent = TemplateComponent.create(childTemplateName, currentTemplateComponent, childTemplateRefName, childTemplateParameters);
        } else {
          childTemplateComponent.setTemplateParameters(childTemplateParameters);
        }
      } else {
        // Without a current component, the dialog is created standalone and has no parent to
        // register with.
        childTemplateComponent = TemplateComponent.create(childTemplateName);
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      }

      // Adds the script dependencies of the dialog template so the client can run it when it is
      // inserted dynamically.
      LinkUtil.addDynamicTemplateScriptDependencies(builderContext, childTemplateName);

      childTemplateComponent.setRefName("dlg");

      TemplateComponent parent = builderContext.getCurrentTemplateComponent();

      if (parent != null) {
        // The child is registered under its template name, while its ref name is "dlg".
        parent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
      }

      // Wraps the child so that shouldRenderUnWrapped always returns false.
      new AbstractWrapper(childTemplateComponent) {
        public boolean shouldRenderUnWrapped(TBuilderContext builderContext) {
          return false;
        }
      };

      // Renders the dialog inside the comboDialogHolder span opened above.
      TemplateComponent.buildTemplateComponent(childTemplateComponent, builderContext);

      builderContext.append("</span>");
      builderContext.appendNewLine();
      builderContext.appendIndent();


      builderContext.appendNewLine();
// Content block:
      builderContext.startContentBlock("__JAVASCRIPT_CONTENT__");
      builderContext.appendIndent();
      builderContext.append("charisma.smartui.AddCfValueCombo.initAddValueLink($(cr.findGlobal(\"");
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
      // The event path is escaped as a JavaScript string literal, like the widget ids above.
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
   * Creates or reuses the "dlg" child the same way renderTemplate does, so the component tree
   * holds the dialog even when nothing is rendered; unlike rendering, it adds no script
   * dependencies and no wrapper.
   */
  protected void doBuildComponentTree(Map<String, Object> __param, TBuilderContext builderContext) {
    if (wrapper.getElementDialog() != null) {// Child template:

      java.util.Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();

      TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
      String childTemplateName = wrapper.getElementDialog();
      TemplateComponent childTemplateComponent;
      if (currentTemplateComponent != null) {
        String childTemplateRefName = "dlg";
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
   * Looks up the child under "dlg" and passes it to the wrapper with the value name. The
   * completion callback queues a refresh of the parent component so the field list shows the new
   * value.
   */
  public void showDlg(String valueName) {
    wrapper.showDlg((TemplateComponent) TemplateComponent.getChildrenTemplateComponents(this).get("dlg"), valueName, new _FunctionTypes._void_P0_E0() {public void invoke() {
      Widget.addCommandResponseSafe(SingleBundleSelectorEditor_HtmlTemplateComponent.this.getParentTemplateComponent(), HtmlTemplate.refresh(SingleBundleSelectorEditor_HtmlTemplateComponent.this.getParentTemplateComponent()));
    }});
  }

  /**
   * Returns script text of the form "var a = [...]; cr.findGlobal(id, []).update(a);". The array
   * lists an optional empty entry followed by one entry per possible value, each with display
   * text, id and style class.
   */
  public String getvalueSelectorData(String prefix, Integer skip) {
    Iterable<Entity> records = wrapper.getPossibleValues();
    boolean remote = false;
    final int step = 25;
    // Counters are held in Wrappers holders because the anonymous builder below assigns them, and
    // Java lets inner classes capture only effectively final locals.
    final Wrappers._int size = new Wrappers._int();
    final Wrappers._int to = new Wrappers._int();
    final Wrappers._int from = new Wrappers._int();
    final Wrappers._boolean exactSize = new Wrappers._boolean(false);
    // With from at 0 and to equal to the full record count, the loop below emits every possible
    // value.
    size.value = QueryOperations.getSize(records);
    to.value = size.value;
    from.value = 0;

    String data = ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {public void invoke(TBuilderContext builderContext) {
      builderContext.appendIndent();
      builderContext.appendIndent();
      builderContext.append("var a = [");
      boolean first = true;
      String emptyValue = SingleBundleSelectorEditor_HtmlTemplateComponent.this.wrapper.getEmptyElementText();
      // The empty entry is added only for non-null, non-empty text; it has id "" and empty: true.
      // Because it clears first, the first real record gets a leading comma.
      if ((emptyValue != null) && emptyValue.length() > 0) {
        builderContext.append("{text: \"");
        builderContext.append(JsStringUtil.stringLiteral(emptyValue));
        builderContext.append("\", id: \"\", empty: true, styleClass: \"empty\"}");
        first = false;
      }

      // prefers the localized name when the value has one
      _FunctionTypes._return_P1_E0<? extends String, ? super Entity> renderer = new _FunctionTypes._return_P1_E0<String,Entity>() {
        public String invoke(Entity it) {
          // Values that are LocalizableField show their localizedName when it is non-empty; all
          // others, and those with no localized name, fall back to "name".
          if(DnqUtils._instanceOf(it, "LocalizableField")) {
            String localizedName = (String) PrimitiveAssociationSemantics.get(DnqUtils.cast(it, "LocalizableField"), "localizedName", String.class, null);
            if(localizedName != null && localizedName.length() > 0)
              return localizedName;
          }
          return (String) PrimitiveAssociationSemantics.get(it, "name", String.class, null);
        }
      };

      _FunctionTypes._return_P1_E0<? extends String, ? super Entity> styleRenderer = new _FunctionTypes._return_P1_E0<String,Entity>() {
        public String invoke(Entity field) {
          // The style class for each entry is the color computed by the Field persistent class for
          // that value.
          return ((FieldImpl) DnqUtils.getPersistentClassInstance(field, "Field")).getMyColorTweaked(field);
        }
      };

      int count = 0;
      // Skips from records, then emits at most to of them. For example, 3 values with empty text
      // "None" give 4 entries: the empty one first, then the 3 values, separated by commas.
      Iterator<Entity> iter = Sequence.fromIterable(QueryOperations.skip(records, from.value)).iterator();
      while (iter.hasNext() && count < to.value) {
        count++;
        Entity r = iter.next();
        if (!(first)) {
          builderContext.append(",");
        } else {

          first = false;
        }
        builderContext.append("{text: \"");
        builderContext.append(JsStringUtil.stringLiteral(renderer.invoke(r)));
        builderContext.append("\", id: \"");
        // Entry ids come from the typeConvertManager string conversion of the entity.
        builderContext.append(JsStringUtil.stringLiteral(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(r)));
        builderContext.append("\", empty: false, styleClass: \"");
        builderContext.append(JsStringUtil.stringLiteral(styleRenderer.invoke(r)));
        builderContext.append("\"}");
      }

      // If records remain past to, the size is capped at to; otherwise it is exactly from plus
      // count. For example, 30 records with from 0 and to 30 leave the iterator exhausted, so size
      // becomes 30 and exactSize is true.
      if (iter.hasNext()) {
        size.value = to.value;
      } else {
        size.value = from.value + count;
        to.value = size.value;
        exactSize.value = true;
      }
      builderContext.append("];");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      // The update call targets the combobox widget of the component currently being built.
      builderContext.append("cr.findGlobal(\"");
      builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "valueSelector"))));
      builderContext.append("\", []).update(a)");
      builderContext.append(";");
      builderContext.appendNewLine();
      builderContext.appendNewLine();
    }
                                                         }, false, this);

    return data;
  }


  /**
   * True for null or zero-length text; used by the writable branch to avoid charAt(0) on an empty
   * presentation.
   */
  public static boolean isEmpty_7w8cdz_a0a0a0a0a0a5a0a0a0f0f0a0a0a0a0b0c(String text) {
    return text == null || text.length() == 0;
  }

  /**
   * Inverse of the null-or-empty check; gates the caret icon in the writable branch.
   */
  public static boolean isNotEmpty_7w8cdz_a0a0a0e0f0f0a0a0a0a0b0c(String text) {
    return text != null && text.length() > 0;
  }

  /**
   * Same null-or-empty check, used by the read-only branch for the color-mark letter.
   */
  public static boolean isEmpty_7w8cdz_a0a0a0a0a0a5a0a0a0f0a0a0a0a0a1a2(String text) {
    return text == null || text.length() == 0;
  }

  /**
   * Same non-empty check, used by the read-only branch for the caret icon.
   */
  public static boolean isNotEmpty_7w8cdz_a0a0a0e0f0a0a0a0a0a1a2(String text) {
    return text != null && text.length() > 0;
  }
}
