/*
 * Renders and drives a dialog that creates or edits an owned-field entity of a bundle, with a
 * name, an owner picked from a user combobox, a description and a color index held by a child
 * "fss" style selector. showDlg must run first: it stores the field, bundle, initial name and save
 * callback, computes the candidate users, and sends commands to load the template, show it and
 * focus the name input. renderTemplate writes the HTML with inputs prefilled from the field or
 * from defaults, and the owner combobox pulls pages of users through its "Load" event, answered by
 * getownerData. save creates the element when no field was given, copies the posted inputs and the
 * selector's index into it, flushes the session, calls the callback and hides and unloads the
 * dialog. cancel only hides and unloads it.
 */
package jetbrains.charisma.customfields.complex.ownedEnum;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.Iterator;
import java.util.Map;

import jetbrains.charisma.customfields.complex.common.FieldStyleSelector_HtmlTemplateComponent;
import jetbrains.charisma.customfields.complex.user.UserProjectCustomFieldImpl;
import jetbrains.charisma.persistence.user.UserImpl;
import jetbrains.charisma.service.UserFilterService;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.LinkEqual;
import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.htmlComponent.bl.FilterUtil;
import jetbrains.mps.webr.htmlComponent.bl.HtmlDialog;
import jetbrains.mps.webr.htmlComponent.bl.HtmlTextComponent;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.htmlComponent.runtime.TypeConverterUtil;
import jetbrains.mps.webr.javascript.runtime.escape.JsStringUtil;
import jetbrains.mps.webr.runtime.component.HtmlTemplate;
import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.InputValue;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.Widget;
import jetbrains.mps.webr.runtime.util.ContentBuilder;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import webr.framework.controller.ControllerOperations;
import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

public class EditOwnedFieldDialog_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Callback that save invokes with the created or edited entity after the flush; save calls it
   * without a null check, so showDlg must be given a non-null one.
   */
  private _FunctionTypes._void_P1_E0<? super Entity> onSave;
  /**
   * The entity being edited; null means create mode, where save builds a new element in bundle and
   * the inputs start from defaults.
   */
  private Entity field;
  /**
   * Candidate owners, computed once in showDlg and searched by prefix in getownerData; it stays
   * null until showDlg has run.
   */
  private Iterable<Entity> relevantUsers;
  /**
   * Target bundle, read only when field is null: save creates the element in it and
   * getRelevantUsers looks up its projects.
   */
  private Entity bundle;
  /**
   * Text prefilled into the name input in create mode; in edit mode the field's own name is shown
   * instead.
   */
  private String initialValueName;

  public EditOwnedFieldDialog_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);

  }

  public EditOwnedFieldDialog_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);

  }

  public EditOwnedFieldDialog_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);

  }

  public EditOwnedFieldDialog_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);

  }

  /**
   * Uses "EditOwnedFieldDialog" as the template name when no controller or parent is given; the
   * no-argument constructor below does the same without parameters.
   */
  public EditOwnedFieldDialog_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "EditOwnedFieldDialog", templateParameters);

  }

  public EditOwnedFieldDialog_HtmlTemplateComponent() {
    super(null, null, "EditOwnedFieldDialog");

  }

  /**
   * Both the button clicks and the "methodCall_save"/"methodCall_cancel" event paths lead to the
   * same save and cancel methods, so either route gives the same result. The owner combobox's
   * "Load" event answers with script that the client evaluates.
   */
  protected void initEventHandlers() {
    addEventHandler(new TemplateEventHandler(getWidget("save").getEventName("click"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        EditOwnedFieldDialog_HtmlTemplateComponent.this.save();
      }
    }));
    addEventHandler(new TemplateEventHandler(getWidget("cancel").getEventName("click"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        EditOwnedFieldDialog_HtmlTemplateComponent.this.cancel();
      }
    }));
    addEventHandler(new TemplateEventHandler(getWidget("owner").getEventName("Load"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // prefix and skip come from the request's event parameters; a null prefix is turned into
        // "" inside getownerData.
        String data = getownerData((String) ControllerOperations.getEventParameter("prefix", String.class), (Integer) ControllerOperations.getEventParameter("skip", Integer.class));
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(data));
      }
    }));
    addEventHandler(new TemplateEventHandler(getEventPath("methodCall_save")) {
      public void handle() {
        EditOwnedFieldDialog_HtmlTemplateComponent.this.save();
      }
    });
    addEventHandler(new TemplateEventHandler(getEventPath("methodCall_cancel")) {
      public void handle() {
        EditOwnedFieldDialog_HtmlTemplateComponent.this.cancel();
      }
    });
  }

  /**
   * Writes the whole dialog into builderContext. The order of the calls is the document order of
   * the HTML, and each increaseIndent is paired with a later decreaseIndent, so moving a block
   * means moving its indent calls with it. Inputs are bound to the field when one is set and to
   * defaults when it is not.
   */
  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    // The root element id is registered as the refresh target, so a refresh of this component
    // replaces this outer div.
    String id = ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("editOwnedField")});
    setRefreshElementId(id);
    // When tryRenderHidden reports that it handled the output, nothing else is written.
    if (tryRenderHidden(rootMap, builderContext, id)) return;
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("editOwnedField"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    // Each element id passes through checkId and is HTML-escaped; the label "for" attributes below
    // use getParameterString with the same input names, so each label points at its input.
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("editOwnedField")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-panel jt-dialog\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-tools\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<a");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("getFocus"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("getFocus")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-dialod-focus\"");
    builderContext.append(" href=\"javascript:void(0)\"></a>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<a");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("closeEditDlg"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("closeEditDlg")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-dialog-close\"");
    builderContext.append(" href=\"javascript:void(0)\">&nbsp;</a>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-panel-title\">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditOwnedFieldDialog.Owned_Field", builderContext, new Object[0]);
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-bl-wrapper\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-bl-center\" style=\"width: 100%\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"floatLeft\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair jt-fs-pair-top\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("fieldNameLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("fieldNameLabel")})));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("fieldName")}));
    builderContext.append("\">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditOwnedFieldDialog.Name", builderContext, new Object[0]);
    builderContext.append("</label>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<input");
    builderContext.append(" name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("fieldName"), new Object[0])));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("fieldName"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("fieldName")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input\"");
    builderContext.append(" type=\"text\" value=\"");
    // In create mode the name input starts with initialValueName, otherwise with the field's
    // "name". The value goes through registerInputValue under the posted input name, and the value
    // it returns is what is escaped and rendered.
    builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue(EntityOperations.equals(this.field, null) ? this.initialValueName : PrimitiveAssociationSemantics.<String>get(this.field, "name", String.class, null)), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("fieldName"), true, new Object[0]), false)));
    builderContext.append("\"/>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-descr\"></div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair jt-fs-pair-top\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("ownerLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("ownerLabel")})));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("owner")}));
    builderContext.append("\">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditOwnedFieldDialog.Owner", builderContext, new Object[0]);
    builderContext.append("</label>");
    builderContext.appendNewLine();
    // The owner is null in create mode, or when the field has none. The registered value drives
    // the combobox's _valueId, its "empty" class and its display text below.
    final Entity value_owner = ((Entity) builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue(EntityOperations.equals(this.field, null) ? null : AssociationSemantics.<Entity>getToOne((Entity) this.field, "owner")), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("owner"), true, new Object[0]), false));
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("owner"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("owner")})));
    builderContext.append("\"");
    builderContext.append(" class=\"combobox\" _valueId=\"");
    // TypeConverterUtil turns the owner into its string id; the same string is repeated in the
    // inner input's valueId.
    builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(value_owner)));
    builderContext.append("\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"inputWrapper\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<input name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("owner"), new Object[0])));
    builderContext.append("\" autocomplete=\"off\" class=\"");
    // With no owner the input gets the "empty" class and shows the localized no-user text, the
    // same text that getownerData offers as the first list entry.
    if (EntityOperations.equals(value_owner, null)) {
      builderContext.append("empty");
    }
    builderContext.append("\" value=\"");
    // A set owner is displayed with the ME_VISIBLE_NAME_LOGIN style, the renderer getownerData
    // uses for list entries, so the shown text matches the dropdown.
    builderContext.append(HtmlStringUtil.html(EntityOperations.equals(value_owner, null) ? ((EditOwnedFieldDialog_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).getEmptyElementText() : new _FunctionTypes._return_P1_E0<String, Entity>() {
      public String invoke(Entity u) {
        return UserFilterService.RenderStyle.ME_VISIBLE_NAME_LOGIN.render(u);
      }
    }.invoke(value_owner)));
    builderContext.append("\" valueId=\"");
    builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(value_owner)));
    builderContext.append("\"/>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<a class=\"arrow\">&nbsp;</a>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair jt-fs-pair-top\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("descriptionLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("descriptionLabel")})));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("description")}));
    builderContext.append("\">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditOwnedFieldDialog.Description", builderContext, new Object[0]);
    builderContext.append("</label>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<textarea");
    builderContext.append(" name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("description"), new Object[0])));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("description"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("description")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input ring-input\"");
    builderContext.append(">");
    // The description falls back to "" in create mode and also when an edited field has no
    // description.
    builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue(EntityOperations.equals(this.field, null) ? "" : PrimitiveAssociationSemantics.<String>get(this.field, "description", String.class, "")), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("description"), true, new Object[0]), false)));
    builderContext.append("</textarea>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    // The style selector is passed the field's "colorIndex" as its "index" parameter, or 0 when
    // that value is absent.
    Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
    childTemplateParameters.put("index", PrimitiveAssociationSemantics.<Integer>get(this.field, "colorIndex", Integer.class, 0));
    TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
    TemplateComponent childTemplateComponent;
    if (currentTemplateComponent != null) {
      String childTemplateName = "fss";
      // A child named "fss" left from an earlier build is reused with only its parameters
      // replaced; otherwise a new selector is created under this component.
      childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);
      if (childTemplateComponent == null) {
        childTemplateComponent = new FieldStyleSelector_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
      } else {
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      }
    } else {
      // With no current component the selector is built detached, with no controller, parent or
      // template name.
      childTemplateComponent = new FieldStyleSelector_HtmlTemplateComponent(null, null, null, childTemplateParameters);
    }
    // The child is registered under its template name so that save can find it with
    // getChildrenTemplateComponents(this).get("fss").
    childTemplateComponent.setRefName("fss");
    TemplateComponent currentTemplateComponent1 = builderContext.getCurrentTemplateComponent();
    if (currentTemplateComponent1 != null) {
      currentTemplateComponent1.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
    }
    // The selector's HTML is written inline here, inside the floatLeft column, before that
    // column's div is closed.
    TemplateComponent.buildTemplateComponent(childTemplateComponent, builderContext);
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-bl-south\" style=\"text-align: right\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" class=\"jt-panel\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-panel-content\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<button");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("save"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("save")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-button ring-btn ring-btn_blue\"");
    builderContext.append(">");
    // The button labels use localizedMsg, which returns a string that is then HTML-escaped, unlike
    // the template-content calls that write into the builder.
    builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("General.Save", new Object[0])));
    builderContext.append("</button>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<button");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("cancel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("cancel")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-button ring-btn\"");
    builderContext.append(">");
    builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("General.Cancel", new Object[0])));
    builderContext.append("</button>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
  }

  /**
   * Repeats the child setup from renderTemplate without writing HTML, so the "fss" selector is in
   * the component tree with its "index" parameter set from the field's colorIndex (0 when absent).
   * In the detached case it uses the one-argument constructor, unlike the null-argument one in
   * renderTemplate.
   */
  protected void doBuildComponentTree(Map<String, Object> rootMap, TBuilderContext builderContext) {
    Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
    childTemplateParameters.put("index", PrimitiveAssociationSemantics.<Integer>get(this.field, "colorIndex", Integer.class, 0));
    TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
    TemplateComponent childTemplateComponent;
    if (currentTemplateComponent != null) {
      String childTemplateName = "fss";
      childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);
      if (childTemplateComponent != null) {
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      } else {
        childTemplateComponent = new FieldStyleSelector_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
      }
      currentTemplateComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
    } else {
      childTemplateComponent = new FieldStyleSelector_HtmlTemplateComponent(childTemplateParameters);
    }
    TemplateComponent.buildComponentTree(childTemplateComponent, builderContext);
  }

  /**
   * Writes the dialog's posted values to the entity, then tells the client to close the dialog.
   * The field, bundle and callback it relies on come from showDlg.
   */
  public void save() {
    // In create mode a new element is made in bundle with the name "", which the next line then
    // overwrites; in edit mode the existing field is changed in place.
    final Entity _field = (Entity) ((EntityOperations.equals(this.field, null)) ? ((OwnedFieldBundleImpl) DnqUtils.getPersistentClassInstance(this.bundle, "OwnedFieldBundle")).createElement("", this.bundle) : this.field);
    // Posted values are read by the widget ids of the named inputs and converted to the requested
    // type: String for name and description, Entity for owner.
    PrimitiveAssociationSemantics.set(_field, "name", (Comparable) ControllerOperations.getLabeledInputValue(getWidget((String) ParameterUtil.getParameterString("fieldName", new Object[0])).getWidgetId(), String.class), String.class);
    PrimitiveAssociationSemantics.set(_field, "description", (Comparable) ControllerOperations.getLabeledInputValue(getWidget((String) ParameterUtil.getParameterString("description", new Object[0])).getWidgetId(), String.class), String.class);
    // When no "fss" child is present, colorIndex is not set here and keeps whatever value the
    // entity already has.
    FieldStyleSelector_HtmlTemplateComponent fss = (FieldStyleSelector_HtmlTemplateComponent) TemplateComponent.getChildrenTemplateComponents(this).get("fss");
    if (fss != null) {
      // Stores the value currently held in the selector's "index" template parameter, the
      // parameter that was set from colorIndex when the dialog was built.
      PrimitiveAssociationSemantics.set(_field, "colorIndex", (Integer) fss.getTemplateParameters().get("index"), Integer.class);
    }
    DirectedAssociationSemantics.setToOne(_field, "owner", (Entity) ControllerOperations.getLabeledInputValue(getWidget((String) ParameterUtil.getParameterString("owner", new Object[0])).getWidgetId(), Entity.class));
    // The flush comes before the callback, so onSave receives an entity whose changes have already
    // been flushed.
    DnqUtils.getCurrentTransientSession().flush();
    onSave.invoke(_field);
    // Hides the dialog and then unloads the template, the same two commands cancel sends.
    Widget.addCommandResponseSafe(this.getWidget((String) ParameterUtil.getParameterString("editOwnedField", new Object[0])), HtmlDialog.setVisible(this.getWidget((String) ParameterUtil.getParameterString("editOwnedField", new Object[0])).getWidgetId(), false));
    Widget.addCommandResponseSafe(this, HtmlTemplate.unload(this));
  }

  /**
   * Closes the dialog without touching any entity. In create mode no element exists yet, because
   * it is only created inside save.
   */
  public void cancel() {
    Widget.addCommandResponseSafe(this.getWidget((String) ParameterUtil.getParameterString("editOwnedField", new Object[0])), HtmlDialog.setVisible(this.getWidget((String) ParameterUtil.getParameterString("editOwnedField", new Object[0])).getWidgetId(), false));
    Widget.addCommandResponseSafe(this, HtmlTemplate.unload(this));
  }

  /**
   * The fields have to be set before getRelevantUsers runs, since it reads field and bundle. The
   * load command is queued before the visibility and focus commands, which target widgets of the
   * loaded template.
   */
  public void showDlg(final Entity _field, final Entity _bundle, final String _initialValueName, final _FunctionTypes._void_P1_E0<? super Entity> _onSave) {
    this.field = _field;
    this.onSave = _onSave;
    this.initialValueName = _initialValueName;
    this.bundle = _bundle;
    this.relevantUsers = getRelevantUsers();
    Widget.addCommandResponseSafe(this, HtmlTemplate.load(this));
    Widget.addCommandResponseSafe(this.getWidget((String) ParameterUtil.getParameterString("editOwnedField", new Object[0])), HtmlDialog.setVisible(this.getWidget((String) ParameterUtil.getParameterString("editOwnedField", new Object[0])).getWidgetId(), true));
    Widget.addCommandResponseSafe(this.getWidget((String) ParameterUtil.getParameterString("fieldName", new Object[0])), HtmlTextComponent.focus(this.getWidget((String) ParameterUtil.getParameterString("fieldName", new Object[0])).getWidgetId()));
  }

  /**
   * Finds the BundleProjectCustomField entities whose "bundle" is the field's bundle (in create
   * mode, the given bundle) and takes their distinct projects. It then returns the users of those
   * projects' fields that are also UserProjectCustomField entities. When the bundle is used in no
   * project, every user is a candidate.
   */
  public Iterable<Entity> getRelevantUsers() {
    Iterable<Entity> projects = QueryOperations.<Entity>selectDistinct(QueryOperations.query(null, "BundleProjectCustomField", new LinkEqual("bundle", EntityOperations.equals(this.field, null) ? this.bundle : AssociationSemantics.<Entity>getToOne((Entity) this.field, "bundle"))), "project");
    if (QueryOperations.<Entity>isEmpty(projects)) {
      return UserImpl.all();
    }
    return UserProjectCustomFieldImpl.selectAllUsers(QueryOperations.intersect(QueryOperations.<Entity>selectManyDistinct(projects, "fields"), QueryOperations.<Entity>queryGetAll("UserProjectCustomField")));
  }

  /**
   * Localized text for the "no owner" choice, used both as the placeholder when no owner is set
   * and as the first entry in the combobox list.
   */
  private String getEmptyElementText() {
    return ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("EditOwnedFieldDialog_TemplateController.<no_user>", new Object[0]);
  }

  /**
   * Builds the script for one page of owner choices. relevantUsers is narrowed by prefix through
   * userFilterService, at most step records are listed starting at from, and the client widget's
   * update is called with the array and the paging numbers.
   */
  public String getownerData(String prefix, Integer skip) {
    final Iterable<Entity> records = new _FunctionTypes._return_P1_E0<Iterable<Entity>, String>() {
      public Iterable<Entity> invoke(String prefix) {
        return ((UserFilterService) ServiceLocator.getBean("userFilterService")).search(prefix, relevantUsers);
      }
    }.invoke((String) ((prefix == null) ? "" : prefix));
    boolean remote = true;
    final int step = 25;
    final Wrappers._int size = new Wrappers._int();
    final Wrappers._int to = new Wrappers._int();
    final Wrappers._int from = new Wrappers._int();
    final Wrappers._boolean exactSize = new Wrappers._boolean(false);
    // The total count is not known before iterating, so Integer.MAX_VALUE is given to
    // FilterUtil.skip as the size bound, and from is set to step below to.
    size.value = Integer.MAX_VALUE;
    to.value = FilterUtil.skip(skip, size.value, step);
    from.value = FilterUtil.substract(to.value, step);

    String data = ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.appendIndent();
        builderContext.append("var a = [");
        boolean first = true;
        String emptyValue = EditOwnedFieldDialog_HtmlTemplateComponent.this.getEmptyElementText();
        // The no-owner entry is added only when its localized text is non-empty. In that case
        // first becomes false, so the first user entry is preceded by a comma.
        if (emptyValue != null && emptyValue.length() > 0) {
          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral(emptyValue));
          builderContext.append("\", id: \"\", empty: true, styleClass: \"empty\"}");
          first = false;
        }
        final _FunctionTypes._return_P1_E0<? extends String, ? super Entity> renderer = new _FunctionTypes._return_P1_E0<String, Entity>() {
          public String invoke(Entity u) {
            return UserFilterService.RenderStyle.ME_VISIBLE_NAME_LOGIN.render(u);
          }
        };
        int count = 0;
        // Skips the first from records and then reads at most step (25) of the rest.
        Iterator<Entity> iter = Sequence.fromIterable(QueryOperations.<Entity>skip(records, from.value)).iterator();
        while (iter.hasNext() && count < step) {
          count++;
          Entity r = iter.next();
          if (!first) {
            builderContext.append(",");
          } else {
            first = false;
          }
          builderContext.append("{text: \"");
          // Both the display text and the id are escaped as JavaScript string literals. The id is
          // the entity's string form from typeConvertManager.
          builderContext.append(JsStringUtil.stringLiteral(renderer.invoke((Entity) r)));
          builderContext.append("\", id: \"");
          builderContext.append(JsStringUtil.stringLiteral(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(r)));
          builderContext.append("\", empty: false}");
        }
        // A record left after the loop means there are more pages, so size is only known to reach
        // to. Otherwise the exact size is from + count: with from 0 and 10 matches, size and to
        // become 10 and exactSize is true.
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
        builderContext.append("cr.findGlobal(\"");
        // The client combobox is looked up by the widget id of this component's "owner" widget.
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "owner"))));
        builderContext.append("\", []).update(a, ");
        // update gets size, from, to, whether size is below step, step and exactSize, in that
        // order. With from 0 and 10 matches the flag is true (10 < 25), and with 30 matches it is
        // false, because size then equals to.
        builderContext.append(String.valueOf(size.value));
        builderContext.append(", ");
        builderContext.append(String.valueOf(from.value));
        builderContext.append(", ");
        builderContext.append(String.valueOf(to.value));
        builderContext.append(", ");
        builderContext.append(Boolean.toString(size.value < step));
        builderContext.append(", ");
        builderContext.append(String.valueOf(step));
        builderContext.append(", ");
        builderContext.append(Boolean.toString(exactSize.value));
        builderContext.append(")");
        builderContext.append(";");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
      }
    }, false, this);
    return data;
  }
}
