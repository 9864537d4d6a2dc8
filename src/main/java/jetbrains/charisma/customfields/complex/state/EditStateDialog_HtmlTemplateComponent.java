/*
 * Renders and drives a dialog for editing or creating a state entity, with fields for name, an
 * optional localized name, a resolved flag, a description, and a color picked through a nested
 * FieldStyleSelector component. showDlg must run first: it stores the entity, bundle, initial name
 * and save callback in fields, then queues commands that load the template, show the dialog and
 * focus the name input. renderTemplate writes the HTML from those fields, and doBuildComponentTree
 * builds the same child component tree without writing output. Save and cancel can each be reached
 * from a button click or from a named method-call event. save copies the posted inputs into the
 * entity, creating one in the bundle when none was given, then flushes the session, hides and
 * unloads the dialog, and passes the entity to the callback.
 */
package jetbrains.charisma.customfields.complex.state;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.Map;

import jetbrains.charisma.customfields.complex.common.FieldStyleSelector_HtmlTemplateComponent;
import jetbrains.charisma.customfields.complex.common.LocalizableFieldImpl;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.htmlComponent.bl.HtmlDialog;
import jetbrains.mps.webr.htmlComponent.bl.HtmlTextComponent;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.runtime.component.HtmlTemplate;
import jetbrains.mps.webr.runtime.templateComponent.InputUtil;
import jetbrains.mps.webr.runtime.templateComponent.InputValue;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.Widget;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import webr.framework.controller.ControllerOperations;
import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

public class EditStateDialog_HtmlTemplateComponent extends TemplateComponent {

  /**
   * Callback that save invokes last, with the entity that was written. It is set only by showDlg.
   */
  private _FunctionTypes._void_P1_E0<? super Entity> onSave;
  /**
   * Entity being edited. Null means create mode: renderTemplate shows initialValueName, an
   * unchecked box and an empty description, and save creates a new element in bundle.
   */
  private Entity state;
  /**
   * Bundle that save creates a new element in when state is null. showDlg sets it together with
   * state.
   */
  private Entity bundle;
  /**
   * Name shown in the name input only when state is null. When an entity exists, its stored name
   * is shown instead.
   */
  private String initialValueName;

  /**
   * These constructors differ only in which of the action controller and the parent component they
   * pass on. Parents that host this dialog as a named child use the forms that take a template
   * name.
   */
  public EditStateDialog_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);

  }

  public EditStateDialog_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);

  }

  public EditStateDialog_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);

  }

  public EditStateDialog_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);

  }


  /**
   * Standalone forms with no controller and no parent fix the template name to "EditStateDialog".
   */
  public EditStateDialog_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "EditStateDialog", templateParameters);

  }

  public EditStateDialog_HtmlTemplateComponent() {
    super(null, null, "EditStateDialog");

  }

  /**
   * Each action is registered twice. A click on the saveValue or cancelValue widget and an event
   * on the methodCall_save or methodCall_cancel path both call the same method, so client code can
   * trigger save or cancel without the buttons.
   */
  @Override
  protected void initEventHandlers() {
    this.addEventHandler(new TemplateEventHandler(this.getWidget("cancelValue").getEventName("click"),
      new _FunctionTypes._void_P0_E0() {
        public void invoke() {
          EditStateDialog_HtmlTemplateComponent.this.cancel();
        }
      }));

    this.addEventHandler(new TemplateEventHandler(this.getWidget("saveValue").getEventName("click"),
      new _FunctionTypes._void_P0_E0() {
        public void invoke() {
          EditStateDialog_HtmlTemplateComponent.this.save();
        }
      }));

    this.addEventHandler(new TemplateEventHandler(this.getEventPath("methodCall_save")) {
      @Override
      public void handle() {
        EditStateDialog_HtmlTemplateComponent.this.save();
      }
    });

    this.addEventHandler(new TemplateEventHandler(this.getEventPath("methodCall_cancel")) {
      @Override
      public void handle() {
        EditStateDialog_HtmlTemplateComponent.this.cancel();
      }
    });
  }

  /**
   * Writes the dialog markup straight into tContext. Every element that the handlers or the save
   * and cancel methods look up gets a cn ref path and an id built from its labeled input name.
   * Each increaseIndent here, including the one inside the localized-name branch, is matched by a
   * decreaseIndent, so the output nesting stays balanced.
   */
  @Override
  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext tContext) {
    // The id comes from the "id" parameter, with the full labeled input name of editStateDlg as
    // the fallback argument. It is stored as the refresh element id before the hidden check, so
    // the id is recorded even when nothing else renders.
    String id = ParameterUtil.getParameterString("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("editStateDlg"));
    this.setRefreshElementId(id);
    // When tryRenderHidden reports true, the method returns at once and none of the dialog body
    // below is written.
    if (tryRenderHidden(rootMap, tContext, id)) {
      return;
    }

    tContext.appendIndent();
    tContext.append("<div");
    tContext.append(" cn=\"");
    tContext.append(tContext.getCurrentTemplateComponent().getRefPath("editStateDlg"));
    tContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(tContext);
    tContext.append(" id=\"");
    tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("editStateDlg"))));
    tContext.append("\"");
    tContext.append(" class=\"jt-panel jt-dialog\"");
    tContext.append(">");
    tContext.appendNewLine();
    tContext.increaseIndent();
    tContext.appendIndent();
    tContext.append("<div class=\"jt-tools\">");
    tContext.appendNewLine();
    tContext.increaseIndent();
    tContext.appendIndent();
    tContext.append("<a");
    tContext.append(" cn=\"");
    tContext.append(tContext.getCurrentTemplateComponent().getRefPath("getFocus"));
    tContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(tContext);
    tContext.append(" id=\"");
    tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("getFocus"))));
    tContext.append("\"");
    tContext.append(" class=\"jt-dialod-focus\"");
    tContext.append(" href=\"javascript:void(0)\"");
    tContext.append("></a>");
    tContext.appendNewLine();
    tContext.appendIndent();
    tContext.append("<a");
    tContext.append(" cn=\"");
    tContext.append(tContext.getCurrentTemplateComponent().getRefPath("closeEditStateDlg"));
    tContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(tContext);
    tContext.append(" id=\"");
    tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("closeEditStateDlg"))));
    tContext.append("\"");
    tContext.append(" class=\"jt-dialog-close\"");
    tContext.append(" href=\"javascript:void(0)\"");
    tContext.append(">&nbsp;</a>");
    tContext.appendNewLine();
    tContext.decreaseIndent();
    tContext.appendIndent();
    tContext.append("</div>");
    tContext.appendNewLine();
    tContext.appendIndent();
    tContext.append("<div class=\"jt-panel-title\">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditStateDialog.State", tContext);
    tContext.append("</div>");
    tContext.appendNewLine();
    tContext.appendIndent();
    tContext.append("<div class=\"jt-bl-wrapper\">");
    tContext.appendNewLine();
    tContext.increaseIndent();
    tContext.appendIndent();
    tContext.append("<div class=\"jt-bl-center\" style=\"width: 100%\">");
    tContext.appendNewLine();
    tContext.increaseIndent();
    tContext.appendIndent();
    tContext.append("<div class=\"floatLeft\">");
    tContext.appendNewLine();
    tContext.increaseIndent();
    tContext.appendIndent();
    tContext.append("<div class=\"jt-fieldset-pair jt-fieldset-required\"");
    tContext.append(">");
    tContext.appendNewLine();
    tContext.increaseIndent();
    tContext.appendIndent();
    tContext.append("<label");
    tContext.append(" cn=\"");
    tContext.append(tContext.getCurrentTemplateComponent().getRefPath("valueNameLabel"));
    tContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(tContext);
    tContext.append(" id=\"");
    tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueNameLabel"))));
    tContext.append("\"");
    tContext.append(" for=\"");
    // The label's for attribute is built from the valueName input's id lookup, so it points at the
    // input written just below.
    tContext.append(ParameterUtil.getParameterString("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueName")));
    tContext.append("\"");
    tContext.append(">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditStateDialog.Name", tContext);
    tContext.append("</label>");
    tContext.appendNewLine();
    tContext.appendIndent();
    tContext.append("<input");
    tContext.append(" name=\"");
    tContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueName"))));
    tContext.append("\"");
    tContext.append(" cn=\"");
    tContext.append(tContext.getCurrentTemplateComponent().getRefPath("valueName"));
    tContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(tContext);
    tContext.append(" id=\"");
    tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueName"))));
    tContext.append("\"");
    tContext.append(" class=\"jt-input\"");
    tContext.append(" type=\"text\"");
    tContext.append(" value=\"");
    // registerInputValue receives the value taken from the entity together with the parameter
    // posted for valueName, and its result fills the value attribute. With no state the name comes
    // from initialValueName; otherwise it comes from the entity's name property.
    tContext.append(HtmlStringUtil.html(tContext.getCurrentTemplateComponent().registerInputValue(new InputValue(
      (EntityOperations.equals(state, null) ?
        initialValueName :
        (String) PrimitiveAssociationSemantics.get(((EditStateDialog_HtmlTemplateComponent) tContext.getCurrentTemplateComponent()).state, "name", String.class, null))),
      ParameterUtil.getParameterStringWithPost(tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueName"), true), false)));
    tContext.append("\"");
    tContext.append("/>");
    tContext.appendNewLine();
    tContext.decreaseIndent();
    tContext.appendIndent();
    tContext.append("</div>");
    tContext.appendNewLine();
    // The localized-name row is written only when an entity exists and its LocalizableField
    // persistent class says canBeLocalized for it. In create mode this row is never shown.
    if (!EntityOperations.equals(state, null) && ((LocalizableFieldImpl) DnqUtils.getPersistentClassInstance(state, "LocalizableField")).canBeLocalized(state)) {
      tContext.appendIndent();
      tContext.append("<div class=\"jt-fieldset-pair jt-fieldset-required\"");
      tContext.append(">");
      tContext.appendNewLine();
      tContext.increaseIndent();
      tContext.appendIndent();
      tContext.append("<label");
      tContext.append(" cn=\"");
      tContext.append(tContext.getCurrentTemplateComponent().getRefPath("valueLocalizedNameLabel"));
      tContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(tContext);
      tContext.append(" id=\"");
      tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueLocalizedNameLabel"))));
      tContext.append("\"");
      tContext.append(" for=\"");
      tContext.append(ParameterUtil.getParameterString("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueLocalizedName")));
      tContext.append("\"");
      tContext.append(">");
      ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditStateDialog.Localized_name", tContext);
      tContext.append("</label>");
      tContext.appendNewLine();
      tContext.appendIndent();
      tContext.append("<input");
      tContext.append(" name=\"");
      tContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueLocalizedName"))));
      tContext.append("\"");
      tContext.append(" cn=\"");
      tContext.append(tContext.getCurrentTemplateComponent().getRefPath("valueLocalizedName"));
      tContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(tContext);
      tContext.append(" id=\"");
      tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueLocalizedName"))));
      tContext.append("\"");
      tContext.append(" class=\"jt-input\"");
      tContext.append(" type=\"text\"");
      tContext.append(" value=\"");
      // The localized name is read straight from state. This is only reached when state is
      // non-null, because of the enclosing check.
      tContext.append(HtmlStringUtil.html(tContext.getCurrentTemplateComponent().registerInputValue(new InputValue(
        PrimitiveAssociationSemantics.get(((EditStateDialog_HtmlTemplateComponent) tContext.getCurrentTemplateComponent()).state, "localizedName", String.class, null)),
        ParameterUtil.getParameterStringWithPost(tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueLocalizedName"), true), false)));
      tContext.append("\"");
      tContext.append("/>");
      tContext.appendNewLine();
      tContext.decreaseIndent();
      tContext.appendIndent();
      tContext.append("</div>");
      tContext.appendNewLine();
    }
    tContext.appendIndent();
    tContext.append("<div class=\"jt-fieldset-pair\"");
    tContext.append(">");
    tContext.appendNewLine();
    tContext.increaseIndent();
    tContext.appendIndent();
    tContext.append("<label");
    tContext.append(" cn=\"");
    tContext.append(tContext.getCurrentTemplateComponent().getRefPath("isResolvedLabel"));
    tContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(tContext);
    tContext.append(" id=\"");
    tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("isResolvedLabel"))));
    tContext.append("\"");
    tContext.append(" for=\"");
    tContext.append(ParameterUtil.getParameterString("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("isResolved")));
    tContext.append("\"");
    tContext.append(">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditStateDialog.Resolved", tContext);
    tContext.append("</label>");
    tContext.appendNewLine();
    tContext.appendIndent();
    tContext.append("<input");
    tContext.append(" name=\"");
    tContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(tContext.getCurrentTemplateComponent().getFullLabeledInputName("isResolved"))));
    tContext.append("\"");
    tContext.append(" cn=\"");
    tContext.append(tContext.getCurrentTemplateComponent().getRefPath("isResolved"));
    tContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(tContext);
    tContext.append(" id=\"");
    tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("isResolved"))));
    tContext.append("\"");
    tContext.append(" class=\"jt-input\"");
    tContext.append(" type=\"checkbox\"");
    // The checkbox gets checked="checked" only when InputUtil.toBoolean of the registered value is
    // true. In create mode the entity-side value is Boolean false. Otherwise it is the entity's
    // isResolved property with a null default.
    if (InputUtil.toBoolean(tContext.getCurrentTemplateComponent().registerInputValue(new InputValue(
      (EntityOperations.equals(state, null) ?
        Boolean.valueOf(false) :
        (Boolean) PrimitiveAssociationSemantics.get(((EditStateDialog_HtmlTemplateComponent) tContext.getCurrentTemplateComponent()).state, "isResolved", Boolean.class, null))),
      ParameterUtil.getParameterStringWithPost(tContext.getCurrentTemplateComponent().getFullLabeledInputName("isResolved"), true), false))) {
      tContext.append(" checked=\"checked\"");
    }
    tContext.append("/>");
    tContext.appendNewLine();
    tContext.decreaseIndent();
    tContext.appendIndent();
    tContext.append("</div>");
    tContext.appendNewLine();
    tContext.appendIndent();
    tContext.append("<div class=\"jt-fieldset-pair\"");
    tContext.append(">");
    tContext.appendNewLine();
    tContext.increaseIndent();
    tContext.appendIndent();
    tContext.append("<label");
    tContext.append(" cn=\"");
    tContext.append(tContext.getCurrentTemplateComponent().getRefPath("valueDescriptionLabel"));
    tContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(tContext);
    tContext.append(" id=\"");
    tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueDescriptionLabel"))));
    tContext.append("\"");
    tContext.append(" for=\"");
    tContext.append(ParameterUtil.getParameterString("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueDescription")));
    tContext.append("\"");
    tContext.append(">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditStateDialog.Description", tContext);
    tContext.append("</label>");
    tContext.appendNewLine();
    tContext.appendIndent();
    tContext.append("<textarea");
    tContext.append(" name=\"");
    tContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueDescription"))));
    tContext.append("\"");
    tContext.append(" cn=\"");
    tContext.append(tContext.getCurrentTemplateComponent().getRefPath("valueDescription"));
    tContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(tContext);
    tContext.append(" id=\"");
    tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueDescription"))));
    tContext.append("\"");
    tContext.append(" class=\"jt-input\"");
    tContext.append(">");
    // The description is written as textarea body text rather than as an attribute. Its
    // entity-side value falls back to "" both in create mode and as the get default.
    tContext.append(HtmlStringUtil.html(tContext.getCurrentTemplateComponent().registerInputValue(new InputValue(
      (EntityOperations.equals(state, null) ?
        "" :
        (String) PrimitiveAssociationSemantics.get(((EditStateDialog_HtmlTemplateComponent) tContext.getCurrentTemplateComponent()).state, "description", String.class, ""))),
      ParameterUtil.getParameterStringWithPost(tContext.getCurrentTemplateComponent().getFullLabeledInputName("valueDescription"), true), false)));
    tContext.append("</textarea>");
    tContext.appendNewLine();
    tContext.decreaseIndent();
    tContext.appendIndent();
    tContext.append("</div>");
    tContext.appendNewLine();
    tContext.decreaseIndent();
    tContext.appendIndent();
    tContext.append("</div>");
    tContext.appendNewLine();
    // The color index is handed to the child selector as its "index" parameter, with 0 as the
    // default argument to get. save later reads the same "index" key back from the child's
    // parameters, so that key links this render to the value saved.
    Map<String, Object> __params__ = TemplateComponent.newParamsMap();
    __params__.put("index", PrimitiveAssociationSemantics.get(((EditStateDialog_HtmlTemplateComponent) tContext.getCurrentTemplateComponent()).state, "colorIndex", Integer.class, Integer.valueOf(0)));
    TemplateComponent templateComponent2 = tContext.getCurrentTemplateComponent();
    TemplateComponent templateComponent2Inst = null;
    if (templateComponent2 != null) {
      String templateComponent2RefName = "fss";
      // A child that already exists under the ref name "fss" is reused and only gets the new
      // parameters. This keeps the selector's state across re-renders. A new selector is created
      // only when none exists.
      templateComponent2Inst = tContext.getOldChildTemplateComponent(templateComponent2RefName);
      if (templateComponent2Inst == null) {
        templateComponent2Inst = new FieldStyleSelector_HtmlTemplateComponent(templateComponent2, templateComponent2RefName, __params__);
      } else {
        templateComponent2Inst.setTemplateParameters(__params__);
      }
    } else {
      // With no current component, the selector is built with no controller, parent or name.
      templateComponent2Inst = new FieldStyleSelector_HtmlTemplateComponent(null, null, null, __params__);
    }
    // The ref name is set in both branches, because save finds the child by looking up "fss" among
    // this component's children.
    templateComponent2Inst.setRefName("fss");

    TemplateComponent parentComponent23 = tContext.getCurrentTemplateComponent();

    if (parentComponent23 != null)
      parentComponent23.addChildTemplateComponent(templateComponent2Inst.getTemplateName(), templateComponent2Inst);

    // The child writes its own markup into the same tContext at this point, inside the still-open
    // jt-bl-center div.
    TemplateComponent.buildTemplateComponent(templateComponent2Inst, tContext);
    tContext.decreaseIndent();
    tContext.appendIndent();
    tContext.append("</div>");
    tContext.appendNewLine();
    tContext.decreaseIndent();
    tContext.appendIndent();
    tContext.append("</div>");
    tContext.appendNewLine();
    tContext.appendIndent();
    // The south panel holds the Save and Cancel buttons. Their cn paths saveValue and cancelValue
    // match the widgets whose click events initEventHandlers binds.
    tContext.append("<div class=\"jt-bl-south\" style=\"text-align: right\">");
    tContext.appendNewLine();
    tContext.increaseIndent();
    tContext.appendIndent();
    tContext.append("<div");
    tContext.append(" class=\"jt-panel\"");
    tContext.append(">");
    tContext.appendNewLine();
    tContext.increaseIndent();
    tContext.appendIndent();
    tContext.append("<div class=\"jt-panel-content\">");
    tContext.appendNewLine();
    tContext.increaseIndent();
    tContext.appendIndent();
    tContext.append("<button");
    tContext.append(" cn=\"");
    tContext.append(tContext.getCurrentTemplateComponent().getRefPath("saveValue"));
    tContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(tContext);
    tContext.append(" id=\"");
    tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("saveValue"))));
    tContext.append("\"");
    tContext.append(" class=\"jt-button ring-btn ring-btn_blue\"");
    tContext.append(">");
    tContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("General.Save")));
    tContext.append("</button>");
    tContext.appendNewLine();
    tContext.appendIndent();
    tContext.append("<button");
    tContext.append(" cn=\"");
    tContext.append(tContext.getCurrentTemplateComponent().getRefPath("cancelValue"));
    tContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(tContext);
    tContext.append(" id=\"");
    tContext.append(HtmlStringUtil.html(tContext.checkId("id", tContext.getCurrentTemplateComponent().getFullLabeledInputName("cancelValue"))));
    tContext.append("\"");
    tContext.append(" class=\"jt-button ring-btn\"");
    tContext.append(">");
    tContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("General.Cancel")));
    tContext.append("</button>");
    tContext.appendNewLine();
    tContext.decreaseIndent();
    tContext.appendIndent();
    tContext.append("</div>");
    tContext.appendNewLine();
    tContext.decreaseIndent();
    tContext.appendIndent();
    tContext.append("</div>");
    tContext.appendNewLine();
    tContext.decreaseIndent();
    tContext.appendIndent();
    tContext.append("</div>");
    tContext.appendNewLine();
    tContext.decreaseIndent();
    tContext.appendIndent();
    tContext.append("</div>");
    tContext.appendNewLine();
  }


  /**
   * Builds the component tree without writing markup. It creates or reuses the "fss" child with
   * the same "index" parameter as renderTemplate, so both paths leave the same child under this
   * component.
   */
  @Override
  protected void doBuildComponentTree(Map<String, Object> rootMap, TBuilderContext tContext) {
    Map<String, Object> __params__ = TemplateComponent.newParamsMap();
    __params__.put("index", PrimitiveAssociationSemantics.get(((EditStateDialog_HtmlTemplateComponent) tContext.getCurrentTemplateComponent()).state, "colorIndex", Integer.class, Integer.valueOf(0)));
    TemplateComponent templateComponent2 = tContext.getCurrentTemplateComponent();
    TemplateComponent templateComponent2Inst = null;
    if (templateComponent2 != null) {
      String templateComponent2RefName = "fss";
      templateComponent2Inst = tContext.getOldChildTemplateComponent(templateComponent2RefName);
      if (templateComponent2Inst != null) {
        templateComponent2Inst.setTemplateParameters(__params__);
      } else {
        templateComponent2Inst = new FieldStyleSelector_HtmlTemplateComponent(templateComponent2, templateComponent2RefName, __params__);
      }

      // Unlike renderTemplate, this adds the child here without setting its ref name first. The
      // registration key passed is its template name.
      templateComponent2.addChildTemplateComponent(templateComponent2Inst.getTemplateName(), templateComponent2Inst);


    } else {
      // With no current component, the selector is built from the parameters alone, through its
      // parameters-only constructor.
      templateComponent2Inst = new FieldStyleSelector_HtmlTemplateComponent(__params__);
    }


    TemplateComponent.buildComponentTree(templateComponent2Inst, tContext);
  }


  /**
   * Reads every value from the posted labeled inputs, not from what was rendered. String inputs
   * are read for name, description and localizedName, and a Boolean input for isResolved. Each
   * value is cast to Comparable and stored with PrimitiveAssociationSemantics.set.
   */
  public void save() {
    Entity _s = state;
    // In create mode a new element is created through the bundle's StatesBundle persistent class
    // before any property is set. Every later set therefore has an entity to write to.
    if (EntityOperations.equals(_s, null)) {
      _s = ((StatesBundleImpl) DnqUtils.getPersistentClassInstance(bundle, "StatesBundle")).createElement("", bundle);
    }
    PrimitiveAssociationSemantics.set(_s, "name", (Comparable) ControllerOperations.getLabeledInputValue(getWidget(ParameterUtil.getParameterString("valueName")).getWidgetId(), String.class), String.class);
    PrimitiveAssociationSemantics.set(_s, "description", (Comparable) ControllerOperations.getLabeledInputValue(getWidget(ParameterUtil.getParameterString("valueDescription")).getWidgetId(), String.class), String.class);
    PrimitiveAssociationSemantics.set(_s, "isResolved", (Comparable) ControllerOperations.getLabeledInputValue(getWidget(ParameterUtil.getParameterString("isResolved")).getWidgetId(), Boolean.class), Boolean.class);
    // The color is taken from the child selector's current "index" parameter. If no child is
    // registered under "fss", colorIndex is left unchanged.
    FieldStyleSelector_HtmlTemplateComponent fss = (FieldStyleSelector_HtmlTemplateComponent) TemplateComponent.getChildrenTemplateComponents(this).get("fss");
    if (fss != null) {
      PrimitiveAssociationSemantics.set(_s, "colorIndex", (Integer) fss.getTemplateParameters().get("index"), Integer.class);
    }
    // localizedName is set from its input whether or not renderTemplate wrote that row.
    PrimitiveAssociationSemantics.set(_s, "localizedName", (Comparable) ControllerOperations.getLabeledInputValue(getWidget(ParameterUtil.getParameterString("valueLocalizedName")).getWidgetId(), String.class), String.class);
    // The flush happens before the dialog is hidden and before onSave runs. The callback therefore
    // gets the entity after its changes have been flushed in the current transient session.
    DnqUtils.getCurrentTransientSession().flush();
    // The dialog is first hidden through its editStateDlg widget, and then the template is
    // unloaded. cancel queues these same two commands in the same order.
    Widget.addCommandResponseSafe(getWidget(ParameterUtil.getParameterString("editStateDlg")), HtmlDialog.setVisible(getWidget(ParameterUtil.getParameterString("editStateDlg")).getWidgetId(), false));
    Widget.addCommandResponseSafe(this, HtmlTemplate.unload(this));
    // onSave is called with the edited entity, or with the newly created one in create mode.
    onSave.invoke(_s);
  }

  /**
   * Only hides and unloads the dialog. No input is read, and no entity is created or changed.
   */
  public void cancel() {
    Widget.addCommandResponseSafe(getWidget(ParameterUtil.getParameterString("editStateDlg")), HtmlDialog.setVisible(getWidget(ParameterUtil.getParameterString("editStateDlg")).getWidgetId(), false));
    Widget.addCommandResponseSafe(this, HtmlTemplate.unload(this));
  }

  /**
   * These four fields must be set before the template loads, because renderTemplate,
   * doBuildComponentTree and save all read them. Passing a null entity puts the dialog in create
   * mode. _initialValueName then fills the name input and _bundle receives the new element.
   */
  public void showDlg(Entity _v, Entity _bundle, String _initialValueName, _FunctionTypes._void_P1_E0<? super Entity> _onSave) {
    state = _v;
    bundle = _bundle;
    onSave = _onSave;
    initialValueName = _initialValueName;
    // The load command is queued first, then showing the dialog, then focus on the name input.
    // This is the reverse of save and cancel, which hide first and unload last.
    Widget.addCommandResponseSafe(this, HtmlTemplate.load(this));
    Widget.addCommandResponseSafe(getWidget(ParameterUtil.getParameterString("editStateDlg")), HtmlDialog.setVisible(getWidget(ParameterUtil.getParameterString("editStateDlg")).getWidgetId(), true));
    Widget.addCommandResponseSafe(getWidget(ParameterUtil.getParameterString("valueName")), HtmlTextComponent.focus(getWidget(ParameterUtil.getParameterString("valueName")).getWidgetId()));
  }
}
