/*
 * Renders and drives a modal dialog that edits one enumeration value entity, or creates one when
 * none is given. The dialog has a required name input, a localized-name input shown only for
 * localizable existing values, a description textarea, a nested field-style selector child under
 * the ref name "fss", and Save and Cancel buttons. showDlg stores the entity, bundle, initial name
 * and save callback in fields, then queues commands to load the template, show the dialog and
 * focus the name input. renderTemplate reads those same fields to pre-fill the inputs. save writes
 * the posted inputs and the selector's index onto the entity, flushes the session, hides and
 * unloads the dialog, and then passes the entity to the callback. cancel only hides and unloads.
 */
package jetbrains.charisma.customfields.complex.enumeration;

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

public class EditEnumValueDialog_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Callback that receives the saved entity. It is set by showDlg and invoked as the last step of
   * save, with no null check, so showDlg must have supplied it before any save.
   */
  private _FunctionTypes._void_P1_E0<? super Entity> onSave;
  /**
   * Entity being edited; null selects create mode. In create mode, rendering shows
   * initialValueName and an empty description and omits the localized-name field, and save creates
   * a new element in bundle.
   */
  private Entity value;
  /**
   * Owner passed to createElement; it is only read by save when value is null.
   */
  private Entity bundle;
  /**
   * Pre-fills the name input only when value is null; when an entity is being edited, its stored
   * name is shown instead.
   */
  private String initialValueName;
  
  public EditEnumValueDialog_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }
  public EditEnumValueDialog_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }
  public EditEnumValueDialog_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }
  public EditEnumValueDialog_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }
  /**
   * The constructors only forward to TemplateComponent. The two forms without a template name use
   * "EditEnumValueDialog" with no controller and no parent.
   */
  public EditEnumValueDialog_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "EditEnumValueDialog", templateParameters);
  }
  public EditEnumValueDialog_HtmlTemplateComponent() {
    super(null, null, "EditEnumValueDialog");
  }
  /**
   * Registers four handlers, two for each action. Button clicks are bound through the saveValue
   * and cancelValue widgets' "click" event names, and the methodCall_save and methodCall_cancel
   * event paths allow the same actions to be triggered as method calls. Both routes end in save()
   * or cancel(), so behaviour changes belong in those methods, not here.
   */
  protected void initEventHandlers() {
    addEventHandler(new TemplateEventHandler(getWidget("cancelValue").getEventName("click"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        EditEnumValueDialog_HtmlTemplateComponent.this.cancel();
      }
    }));
    addEventHandler(new TemplateEventHandler(getWidget("saveValue").getEventName("click"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        EditEnumValueDialog_HtmlTemplateComponent.this.save();
      }
    }));
    addEventHandler(new TemplateEventHandler(getEventPath("methodCall_save")) {
      public void handle() {
        EditEnumValueDialog_HtmlTemplateComponent.this.save();
      }
    });
    addEventHandler(new TemplateEventHandler(getEventPath("methodCall_cancel")) {
      public void handle() {
        EditEnumValueDialog_HtmlTemplateComponent.this.cancel();
      }
    });
  }
  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    // The element id comes from an "id" parameter and falls back to the labeled input name of
    // editValueDlg. Registering it as the refresh id ties partial refreshes to this outer div.
    // When tryRenderHidden reports it has handled the render, no markup below is emitted.
    final String id = ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("editValueDlg"));
    setRefreshElementId(id);
    if (tryRenderHidden(rootMap, builderContext, id)) {
      return;
    }
    // Each addressable element gets a cn attribute holding its ref path and an HTML-escaped id
    // from checkId. The widget lookups in save, cancel and showDlg go through these names.
    builderContext.appendIndent();builderContext.append("<div");builderContext.append(" cn=" + "\"");builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("editValueDlg"));builderContext.append("\"");HtmlComponentUtil.addTemplateParamAttributes(builderContext);builderContext.append(" id=" + "\"");builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("editValueDlg"))));builderContext.append("\"");builderContext.append(" class=" + "\"" + "jt-panel jt-dialog" + "\"");builderContext.append(">");builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();builderContext.append("<div class=\"jt-tools\">");builderContext.appendNewLine();
    builderContext.increaseIndent();
    // Toolbar holding an empty anchor with its own ref name getFocus and a close anchor. Neither
    // anchor has a handler registered in initEventHandlers.
    builderContext.appendIndent();builderContext.append("<a");builderContext.append(" cn=" + "\"");builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("getFocus"));builderContext.append("\"");HtmlComponentUtil.addTemplateParamAttributes(builderContext);builderContext.append(" id=" + "\"");builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("getFocus"))));builderContext.append("\"");builderContext.append(" class=" + "\"" + "jt-dialod-focus" + "\"");builderContext.append(" href=\"javascript:void(0)\"></a>");builderContext.appendNewLine();
    builderContext.appendIndent();builderContext.append("<a");builderContext.append(" cn=" + "\"");builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("closeEditBuildDlg"));builderContext.append("\"");HtmlComponentUtil.addTemplateParamAttributes(builderContext);builderContext.append(" id=" + "\"");builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("closeEditBuildDlg"))));builderContext.append("\"");builderContext.append(" class=" + "\"" + "jt-dialog-close" + "\"");builderContext.append(" href=\"javascript:void(0)\">&nbsp;</a>");builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();builderContext.append("</div>");builderContext.appendNewLine();
    // The title text is written straight into the builder by the localizer under the key
    // EditEnumValueDialog.Enum_Value, so no HTML escaping is applied here.
    builderContext.appendIndent();builderContext.append("<div class=\"jt-panel-title\">");
    ((Localizer)ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditEnumValueDialog.Enum_Value", builderContext);
    builderContext.append("</div>");builderContext.appendNewLine();
    builderContext.appendIndent();builderContext.append("<div class=\"jt-bl-wrapper\">");builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();builderContext.append("<div class=\"jt-bl-center\" style=\"width: 100%\">");builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();builderContext.append("<div class=\"floatLeft\">");builderContext.appendNewLine();
    builderContext.increaseIndent();
    // The name pair carries the required-field style class. The label's for attribute uses the
    // same id-parameter fallback as the input it labels, so the two stay linked.
    builderContext.appendIndent();builderContext.append("<div class=\"jt-fieldset-pair jt-fieldset-required\"");builderContext.append(">");builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();builderContext.append("<label");builderContext.append(" cn=" + "\"");builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("valueNameLabel"));builderContext.append("\"");HtmlComponentUtil.addTemplateParamAttributes(builderContext);builderContext.append(" id=" + "\"");builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueNameLabel"))));builderContext.append("\"");builderContext.append(" for=" + "\"");builderContext.append(ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueName")));builderContext.append("\">");
    ((Localizer)ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditEnumValueDialog.Name", builderContext);
    builderContext.append("</label>");builderContext.appendNewLine();
    // The shown value is chosen by mode: initialValueName when value is null, otherwise the
    // entity's "name" property with null as the fallback. That model value and the posted
    // valueName parameter both go to registerInputValue, and its result is HTML-escaped into the
    // value attribute.
    builderContext.appendIndent();builderContext.append("<input");builderContext.append(" name=\"");builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueName"))));builderContext.append("\"");builderContext.append(" cn=" + "\"");builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("valueName"));builderContext.append("\"");HtmlComponentUtil.addTemplateParamAttributes(builderContext);builderContext.append(" id=" + "\"");builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueName"))));builderContext.append("\"");builderContext.append(" class=" + "\"" + "jt-input ring-input" + "\"");builderContext.append(" type=" + "\"" + "text" + "\"" + " value=\"");builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue(EntityOperations.equals(value, null)?initialValueName:PrimitiveAssociationSemantics.get(((EditEnumValueDialog_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).value, "name", String.class, null)), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueName"), true), false)));builderContext.append("\"/>");builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();builderContext.append("</div>");builderContext.appendNewLine();
    // The localized-name pair is rendered only for an existing value whose LocalizableField
    // persistent class reports canBeLocalized. The null check comes first, so in create mode
    // canBeLocalized is never called.
    if (!(EntityOperations.equals(((EditEnumValueDialog_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).value, null)) && ((LocalizableFieldImpl)DnqUtils.getPersistentClassInstance(((EditEnumValueDialog_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).value, "LocalizableField")).canBeLocalized(((EditEnumValueDialog_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).value)) {
      builderContext.appendIndent();builderContext.append("<div class=\"jt-fieldset-pair\"");builderContext.append(">");builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();builderContext.append("<label");builderContext.append(" cn=" + "\"");builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("localizedNameLabel"));builderContext.append("\"");HtmlComponentUtil.addTemplateParamAttributes(builderContext);builderContext.append(" id=" + "\"");builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("localizedNameLabel"))));builderContext.append("\"");builderContext.append(" for=" + "\"");builderContext.append(ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("localizedName")));builderContext.append("\">");
      ((Localizer)ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditEnumValueDialog.Localized_name", builderContext);
      builderContext.append("</label>");builderContext.appendNewLine();
      // Pre-filled from the entity's "localizedName" property with null as the fallback, then
      // combined with the posted localizedName parameter through registerInputValue.
      builderContext.appendIndent();builderContext.append("<input");builderContext.append(" name=\"");builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("localizedName"))));builderContext.append("\"");builderContext.append(" cn=" + "\"");builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("localizedName"));builderContext.append("\"");HtmlComponentUtil.addTemplateParamAttributes(builderContext);builderContext.append(" id=" + "\"");builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("localizedName"))));builderContext.append("\"");builderContext.append(" class=" + "\"" + "jt-input ring-input" + "\"");builderContext.append(" type=" + "\"" + "text" + "\"" + " value=\"");builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue(PrimitiveAssociationSemantics.get(((EditEnumValueDialog_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).value, "localizedName", String.class, null)), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("localizedName"), true), false)));builderContext.append("\"/>");builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();builderContext.append("</div>");builderContext.appendNewLine();
    }
    builderContext.appendIndent();builderContext.append("<div class=\"jt-fieldset-pair\"");builderContext.append(">");builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();builderContext.append("<label");builderContext.append(" cn=" + "\"");builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("valueDescriptionLabel"));builderContext.append("\"");HtmlComponentUtil.addTemplateParamAttributes(builderContext);builderContext.append(" id=" + "\"");builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueDescriptionLabel"))));builderContext.append("\"");builderContext.append(" for=" + "\"");builderContext.append(ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueDescription")));builderContext.append("\">");
    ((Localizer)ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditEnumValueDialog.Description", builderContext);
    builderContext.append("</label>");builderContext.appendNewLine();
    builderContext.appendIndent();builderContext.append("<textarea");builderContext.append(" name=\"");builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueDescription"))));builderContext.append("\"");builderContext.append(" cn=" + "\"");builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("valueDescription"));builderContext.append("\"");HtmlComponentUtil.addTemplateParamAttributes(builderContext);builderContext.append(" id=" + "\"");builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueDescription"))));builderContext.append("\"");builderContext.append(" class=" + "\"" + "jt-input ring-input" + "\"");builderContext.append(">");
    // The textarea body is an empty string in create mode. For an existing value it is the
    // "description" property, with "" as the fallback when the property is unset.
    builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue(EntityOperations.equals(value, null)?"":PrimitiveAssociationSemantics.get(((EditEnumValueDialog_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).value, "description", String.class, "")), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("valueDescription"), true), false)));
    builderContext.append("</textarea>");builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();builderContext.append("</div>");builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();builderContext.append("</div>");builderContext.appendNewLine();
    // The selector child is seeded with parameter "index" taken from the entity's "colorIndex"
    // property, passing 0 as the fallback to get. save later reads the index back from this same
    // key.
    Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
    childTemplateParameters.put("index", PrimitiveAssociationSemantics.get(((EditEnumValueDialog_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).value, "colorIndex", Integer.class, 0));
    TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
    TemplateComponent childTemplateComponent;
    if (currentTemplateComponent != null) {
      String childTemplateName = "fss";
      // Reuses the child component kept from the previous build under "fss" and only replaces its
      // parameters; a new selector is created only when none exists.
      childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);
      if (childTemplateComponent == null) {
        childTemplateComponent = new FieldStyleSelector_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
      }
      else {
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      }
    }
    else {
      // With no current template component, the selector is built standalone with no controller,
      // parent or template name.
      childTemplateComponent = new FieldStyleSelector_HtmlTemplateComponent(null, null, null, childTemplateParameters);
    }
    // "fss" is the key save uses with getChildrenTemplateComponents to find this selector, so the
    // two names must stay equal.
    childTemplateComponent.setRefName("fss");
    TemplateComponent currentTemplateComponent1 = builderContext.getCurrentTemplateComponent();
    if (currentTemplateComponent1 != null) {
      // Registration under the child's template name happens only when a current component exists.
      // The standalone selector from the branch above is therefore not attached to any parent.
      currentTemplateComponent1.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
    }
    // Builds the child in place, so its markup appears inside the dialog body right after the
    // left-floated field column.
    TemplateComponent.buildTemplateComponent(childTemplateComponent, builderContext);
    builderContext.appendIndent();builderContext.append("");builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();builderContext.append("</div>");builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();builderContext.append("</div>");builderContext.appendNewLine();
    // Right-aligned footer containing the two action buttons whose ids the click handlers resolve
    // through saveValue and cancelValue.
    builderContext.appendIndent();builderContext.append("<div class=\"jt-bl-south\" style=\"text-align: right\">");builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();builderContext.append("<div");builderContext.append(" class=" + "\"" + "jt-panel" + "\"");builderContext.append(">");builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();builderContext.append("<div class=\"jt-panel-content\">");builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();builderContext.append("<button");builderContext.append(" cn=" + "\"");builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("saveValue"));builderContext.append("\"");HtmlComponentUtil.addTemplateParamAttributes(builderContext);builderContext.append(" id=" + "\"");builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("saveValue"))));builderContext.append("\"");builderContext.append(" class=" + "\"" + "jt-button ring-btn ring-btn_blue" + "\"");builderContext.append(">");
    // The button caption comes from localizedMsg as a plain string and is HTML-escaped here. The
    // label texts above are instead written directly by localizedMsgForTemplateContent.
    builderContext.append(HtmlStringUtil.html(((Localizer)ServiceLocator.getBean("localizer")).localizedMsg("General.Save")));
    builderContext.append("</button>");builderContext.appendNewLine();
    builderContext.appendIndent();builderContext.append("<button");builderContext.append(" cn=" + "\"");builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("cancelValue"));builderContext.append("\"");HtmlComponentUtil.addTemplateParamAttributes(builderContext);builderContext.append(" id=" + "\"");builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("cancelValue"))));builderContext.append("\"");builderContext.append(" class=" + "\"" + "jt-button ring-btn" + "\"");builderContext.append(">");
    builderContext.append(HtmlStringUtil.html(((Localizer)ServiceLocator.getBean("localizer")).localizedMsg("General.Cancel")));
    builderContext.append("</button>");builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();builderContext.append("</div>");builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();builderContext.append("</div>");builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();builderContext.append("</div>");builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();builderContext.append("</div>");builderContext.appendNewLine();
  }
  /**
   * Builds the component tree without emitting markup. It repeats renderTemplate's selector setup
   * so both paths produce the same "fss" child with the same "index" parameter: reuse the old
   * child if present, otherwise create it. The standalone case here uses the single-argument
   * constructor instead of the four-argument null form.
   */
  protected void doBuildComponentTree(Map<String, Object> rootMap, TBuilderContext builderContext) {
    Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
    childTemplateParameters.put("index", PrimitiveAssociationSemantics.get(((EditEnumValueDialog_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).value, "colorIndex", Integer.class, 0));
    TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
    TemplateComponent childTemplateComponent;
    if (currentTemplateComponent != null) {
      String childTemplateName = "fss";
      childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);
      if (childTemplateComponent != null) {
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      }
      else {
        childTemplateComponent = new FieldStyleSelector_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
      }
      // Attached under its template name inside the non-null branch, matching the registration
      // done by renderTemplate.
      currentTemplateComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
    }
    else {
      childTemplateComponent = new FieldStyleSelector_HtmlTemplateComponent(childTemplateParameters);
    }
    TemplateComponent.buildComponentTree(childTemplateComponent, builderContext);
  }
  public void save() {
    // Works on a local copy so that create mode leaves the value field itself unchanged; only the
    // callback receives the newly created entity.
    Entity _value = value;
    // without an edited value, a new element is created in the bundle
    if (EntityOperations.equals(_value, null)) {
      // The new element is created with an empty name. That name is overwritten two lines later by
      // the value of the name input.
      _value = ((EnumFieldsBundleImpl)DnqUtils.getPersistentClassInstance(bundle, "EnumFieldsBundle")).createElement("", bundle);
    }
    // Name and description are read as Strings from the labeled input values of the valueName and
    // valueDescription widgets, the inputs renderTemplate registered.
    PrimitiveAssociationSemantics.set(_value, "name", ControllerOperations.getLabeledInputValue(getWidget(ParameterUtil.getParameterString("valueName")).getWidgetId(), String.class), String.class);
    PrimitiveAssociationSemantics.set(_value, "description", ControllerOperations.getLabeledInputValue(getWidget(ParameterUtil.getParameterString("valueDescription")).getWidgetId(), String.class), String.class);
    // Looks up the selector child by its ref name "fss". When no such child is registered,
    // colorIndex on the entity is left as it was. Otherwise colorIndex is taken from the
    // selector's "index" template parameter, the key renderTemplate seeded.
    FieldStyleSelector_HtmlTemplateComponent selector = ((FieldStyleSelector_HtmlTemplateComponent)TemplateComponent.getChildrenTemplateComponents(this).get("fss"));
    if (selector != null) {
      PrimitiveAssociationSemantics.set(_value, "colorIndex", (Integer)selector.getTemplateParameters().get("index"), Integer.class);
    }
    // localizedName is read from its labeled input in the same way as name and description.
    PrimitiveAssociationSemantics.set(_value, "localizedName", ControllerOperations.getLabeledInputValue(getWidget(ParameterUtil.getParameterString("localizedName")).getWidgetId(), String.class), String.class);
    // Flushing happens before the dialog is closed and before onSave runs, so the callback
    // receives an entity whose changes have already been sent through the transient session.
    DnqUtils.getCurrentTransientSession().flush();
    // The close sequence matches cancel: queue a command hiding the editValueDlg dialog, then a
    // command unloading this template.
    Widget.addCommandResponseSafe(getWidget(ParameterUtil.getParameterString("editValueDlg")), HtmlDialog.setVisible(getWidget(ParameterUtil.getParameterString("editValueDlg")).getWidgetId(), false));
    Widget.addCommandResponseSafe(this, HtmlTemplate.unload(this));
    // Runs last with either the edited entity or the one just created. A null onSave fails here,
    // after the flush and after the close commands have been queued.
    onSave.invoke(_value);
  }
  /**
   * Closes without touching any entity, so whatever was typed into the inputs is dropped and
   * nothing is flushed.
   */
  public void cancel() {
    Widget.addCommandResponseSafe(getWidget(ParameterUtil.getParameterString("editValueDlg")), HtmlDialog.setVisible(getWidget(ParameterUtil.getParameterString("editValueDlg")).getWidgetId(), false));
    Widget.addCommandResponseSafe(this, HtmlTemplate.unload(this));
  }
  /**
   * Fields are assigned before the load command is queued, so the render that follows pre-fills
   * the inputs from this call's arguments. The queued commands run in this order: load the
   * template, show the dialog, then focus the name input, which requires the markup to exist.
   * Passing a null _v opens the dialog in create mode inside _bundle, with _initialValueName in
   * the name input.
   */
  public void showDlg(final Entity _v, final Entity _bundle, final String _initialValueName, final _FunctionTypes._void_P1_E0<? super Entity> _onSave) {
    value = _v;
    bundle = _bundle;
    onSave = _onSave;
    initialValueName = _initialValueName;
    Widget.addCommandResponseSafe(this, HtmlTemplate.load(this));
    Widget.addCommandResponseSafe(getWidget(ParameterUtil.getParameterString("editValueDlg")), HtmlDialog.setVisible(getWidget(ParameterUtil.getParameterString("editValueDlg")).getWidgetId(), true));
    Widget.addCommandResponseSafe(getWidget(ParameterUtil.getParameterString("valueName")), HtmlTextComponent.focus(getWidget(ParameterUtil.getParameterString("valueName")).getWidgetId()));
  }
}
