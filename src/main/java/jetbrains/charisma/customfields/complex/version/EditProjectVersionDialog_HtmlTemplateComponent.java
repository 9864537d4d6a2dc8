/*
 * Renders and drives a server-side dialog for creating or editing one project version entity. The
 * dialog has a name field, a release-date picker, released and archived checkboxes, a description
 * area, a nested field-style selector, and save/cancel buttons. A caller first runs showDlg, which
 * stores the version, its bundle, a fallback name and a save callback in fields, loads the
 * template and makes the dialog visible. renderTemplate reads those fields to seed the inputs,
 * while doBuildComponentTree sets up the same "fss" child without producing markup. Button clicks
 * route to save or cancel; save writes the posted values back onto the entity (creating it in the
 * bundle when none was given), flushes the session, hides and unloads the dialog and hands the
 * entity to the callback.
 */
package jetbrains.charisma.customfields.complex.version;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.Map;

import jetbrains.charisma.customfields.complex.common.FieldStyleSelector_HtmlTemplateComponent;
import jetbrains.charisma.persistence.user.CurrentUserProvider;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.baseLanguage.dates.runtime.CompareType;
import jetbrains.mps.baseLanguage.dates.runtime.DateTimeOperations;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.htmlComponent.bl.HtmlDialog;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.javascript.runtime.escape.JsStringUtil;
import jetbrains.mps.webr.runtime.component.HtmlTemplate;
import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.InputUtil;
import jetbrains.mps.webr.runtime.templateComponent.InputValue;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.Widget;
import jetbrains.mps.webr.runtime.util.ContentBuilder;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import jetbrains.youtrack.core.dates.DateFormats;

import org.joda.time.DateTimeFieldType;

import webr.framework.controller.ControllerOperations;
import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

/**
 * Dialog state lives in the four fields below. showDlg sets all of them together, and
 * renderTemplate and save read them later, so both depend on showDlg having run on the same
 * instance.
 */
public class EditProjectVersionDialog_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Bundle that receives a newly created version when save runs with no version; save reads it
   * only on that create path.
   */
  private Entity bundle;
  /**
   * Callback handed the saved entity as the last step of save; it stays null until showDlg sets
   * it, and save invokes it without a null check, so showDlg must run before save.
   */
  private _FunctionTypes._void_P1_E0<? super Entity> onSave;
  /**
   * Version being edited, or null to create a new one; null selects the placeholder defaults in
   * renderTemplate and the create path in save.
   */
  private Entity version;
  /**
   * Text shown in the name input only when version is null, so the caller can prefill the name of
   * a new version.
   */
  private String initialValueName;

  /**
   * The constructors differ only in which of controller, parent component, template name and
   * parameters they forward to the base class; the two forms without a template name fix it to
   * "EditProjectVersionDialog".
   */
  public EditProjectVersionDialog_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public EditProjectVersionDialog_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public EditProjectVersionDialog_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public EditProjectVersionDialog_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  public EditProjectVersionDialog_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "EditProjectVersionDialog", templateParameters);
  }

  public EditProjectVersionDialog_HtmlTemplateComponent() {
    super(null, null, "EditProjectVersionDialog");
  }

  /**
   * Wires widget events to the dialog's actions: clicks on the two buttons, the calendar's
   * DateSelected event, and two method-call event paths that reach save and cancel without a
   * widget click.
   */
  @Override
  protected void initEventHandlers() {

    // The cancel button's click maps straight to cancel, and the save button's click below maps to
    // save; the widget names must match the refs rendered for the buttons.
    this.addEventHandler(new TemplateEventHandler(this.getWidget("cancelVersion").getEventName("click"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        EditProjectVersionDialog_HtmlTemplateComponent.this.cancel();
      }
    }));
    this.addEventHandler(new TemplateEventHandler(this.getWidget("saveVersion").getEventName("click"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        EditProjectVersionDialog_HtmlTemplateComponent.this.save();
      }
    }));
    // When the calendar reports a chosen date, the server formats it and answers with a script
    // that writes the text into the picker, because the input is read-only and displays formatted
    // text rather than the raw number.
    this.addEventHandler(new TemplateEventHandler(this.getWidget("versionReleaseDate").getEventName("DateSelected"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // Formats the Long event parameter "value": a value that compares equal to null (no date)
        // becomes "-", otherwise the instant is converted into the current user's time zone and
        // printed with the "humanDate" formatter in the localizer's locale. renderTemplate uses
        // the same formatting for the initial value, so both copies have to change together.
        final String releaseDateText = new _FunctionTypes._return_P1_E0<String, Long>() {
          public String invoke(Long date) {
            return DateTimeOperations.compare(date, CompareType.EQ, null, DateTimeFieldType.millisOfSecond()) ? "-" : DateTimeOperations.print(DateTimeOperations.convert(date, ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).getGeneralProfile().getTimeZone()), DateFormats.INSTANCE.getFormatter("humanDate"), ((Localizer) ServiceLocator.getBean("localizer")).getLocale());
          }
        }.invoke((Long) ControllerOperations.getEventParameter("value", Long.class));
        // The response script calls Webr.component.Calendar.safeSetValue on the widget found
        // through cr.findGlobal; the widget id and the formatted text both pass through
        // JsStringUtil.stringLiteral so they are escaped for a JavaScript string literal.
        EditProjectVersionDialog_HtmlTemplateComponent.this.addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(TBuilderContext builderContext) {
            builderContext.appendIndent();
            builderContext.appendIndent();
            builderContext.append("Webr.component.Calendar.safeSetValue(cr.findGlobal(\"");
            builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "versionReleaseDate"))));
            builderContext.append("\", []), \"");
            builderContext.append(JsStringUtil.stringLiteral(releaseDateText));
            builderContext.append("\");");
            builderContext.appendNewLine();
            builderContext.appendNewLine();
          }
        }, false, EditProjectVersionDialog_HtmlTemplateComponent.this)));
      }
    }));

    // The event paths methodCall_save and methodCall_cancel reach the same save and cancel methods
    // as the button clicks, so any change to those methods affects both routes.
    this.addEventHandler(new TemplateEventHandler(this.getEventPath("methodCall_save")) {
      public void handle() {
        EditProjectVersionDialog_HtmlTemplateComponent.this.save();
      }
    });
    this.addEventHandler(new TemplateEventHandler(this.getEventPath("methodCall_cancel")) {
      public void handle() {
        EditProjectVersionDialog_HtmlTemplateComponent.this.cancel();
      }
    });
  }

  /**
   * Emits the dialog's HTML into builderContext. Each widget element gets a cn reference path, the
   * template parameter attributes and an id derived from its label, the same labels that getWidget
   * looks up in the event handlers and in save. Input values are seeded from the version fields,
   * so showDlg must have set them beforehand.
   */
  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    String id;
    // The default element id comes from the "editProjectVersionDlg" label; an "id" template
    // parameter replaces it when present, and the chosen id is recorded as the refresh element id
    // before anything is written.
    id = builderContext.getCurrentTemplateComponent().getFullLabeledInputName("editProjectVersionDlg");
    id = ParameterUtil.getParameterString("id", id);
    setRefreshElementId(id);
    // If the base class renders the hidden form of the component instead, rendering stops here and
    // none of the version fields are read.
    if (tryRenderHidden(rootMap, builderContext, id)) {
      return;
    }
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("editProjectVersionDlg"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("editProjectVersionDlg"))));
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
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("getFocus"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-dialod-focus\"");
    builderContext.append(" href=\"javascript:void(0)\"></a>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<a");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("closeEditProjectVersionDlg"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("closeEditProjectVersionDlg"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-dialog-close\"");
    builderContext.append(" href=\"javascript:void(0)\">&nbsp;</a>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    // Localized texts passed to localizedMsgForTemplateContent are appended directly into
    // builderContext, whereas the button labels further down go through localizedMsg and HTML
    // escaping.
    builderContext.append("<div class=\"jt-panel-title\">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditProjectVersionDialog.Version", builderContext);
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
    builderContext.append("<div class=\"jt-fieldset-pair\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("versionNameLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionNameLabel"))));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    // The label's for attribute is built from the versionName input's full labeled name, the same
    // name the input's own id is derived from, so the two stay linked.
    builderContext.append(ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionName")));
    builderContext.append("\">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditProjectVersionDialog.Name", builderContext);
    builderContext.append("</label>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<input");
    builderContext.append(" name=\"");
    // The name attribute is the direct post parameter name for this field; save later reads the
    // posted value back by widget id through getLabeledInputValue.
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionName"))));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("versionName"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionName"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input ring-input\"");
    builderContext.append(" type=\"text\"");
    builderContext.append(" value=\"");
    // The initial value is initialValueName for a new version and the entity's name otherwise;
    // registerInputValue receives it together with the posted parameter for the field, and the
    // value it returns is HTML-escaped into the attribute. Example: with version null and
    // initialValueName "2.0", the field starts as "2.0".
    builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue((EntityOperations.equals(version, null) ? initialValueName : (String) PrimitiveAssociationSemantics.get(this.version, "name", String.class, null))), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionName"), true), false)));
    builderContext.append("\"");
    builderContext.append("/>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("versionReleaseDateLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionReleaseDateLabel"))));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionReleaseDate")));
    builderContext.append("\">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditProjectVersionDialog.Release_date", builderContext);
    builderContext.append("</label>");
    builderContext.appendNewLine();
    Long value;
    // The release date is registered before the input is written so one value feeds both the
    // formatted value attribute and the raw valueId; for a new version the initial value is null,
    // which displays as "-".
    value = (Long) builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue((EntityOperations.equals(version, null) ? null : (Long) PrimitiveAssociationSemantics.get(this.version, "releaseDate", null))), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionReleaseDate"), true), false);
    builderContext.appendIndent();
    builderContext.append("<input");
    builderContext.append(" name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionReleaseDate"))));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("versionReleaseDate"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionReleaseDate"))));
    builderContext.append("\"");
    // The field is read-only and configured as a popup calendar, so users pick a date through the
    // popup and the DateSelected handler rewrites the shown text.
    builderContext.append(" readonly=\"true\"");
    builderContext.append(" class=\"jt-input ring-input\"");
    builderContext.append(" config=\"{popup: true}\"");
    builderContext.append(" value=\"");
    // Applies the same null-to-"-" check and time-zone formatting as the DateSelected handler to
    // the registered value.
    builderContext.append(HtmlStringUtil.html(new _FunctionTypes._return_P1_E0<String, Long>() {
      public String invoke(Long date) {
        return DateTimeOperations.compare(date, CompareType.EQ, null, DateTimeFieldType.millisOfSecond()) ? "-" : DateTimeOperations.print(DateTimeOperations.convert(date, ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).getGeneralProfile().getTimeZone()), DateFormats.INSTANCE.getFormatter("humanDate"), ((Localizer) ServiceLocator.getBean("localizer")).getLocale());
      }
    }.invoke(value)));
    builderContext.append("\"");
    builderContext.append(" valueId=\"");
    // valueId carries the unformatted Long turned into text by the typeConvertManager bean,
    // keeping the raw value beside the human-readable one.
    builderContext.append(HtmlStringUtil.html(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(value)));
    builderContext.append("\"");
    builderContext.append("/><a class=\"calandar-ico\">&nbsp;</a>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    // The checkbox is nested inside its label, so the localized text that follows belongs to the
    // same label as the input.
    builderContext.append("<div class=\"jt-fieldset-pair jt-fieldset-data clearfix\"><label>&nbsp;</label><label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("versionReleasedLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionReleasedLabel"))));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionReleased")));
    builderContext.append("\"><input");
    builderContext.append(" name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionReleased"))));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("versionReleased"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionReleased"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input\"");
    builderContext.append(" style=\"margin-right: .5em\"");
    builderContext.append(" type=\"checkbox\"");
    boolean checked;
    // The released checkbox starts unchecked for a new version and follows the entity's released
    // flag otherwise; InputUtil.toBoolean turns the registered result into the boolean that
    // decides whether checked="checked" is emitted.
    checked = InputUtil.toBoolean(builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue((EntityOperations.equals(version, null) ? Boolean.valueOf(false) : (Boolean) PrimitiveAssociationSemantics.get(this.version, "released", Boolean.class, null))), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionReleased"), true), false));
    if (checked) {
      builderContext.append(" checked=\"checked\"");
    }
    builderContext.append("/>");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditProjectVersionDialog.Released", builderContext);
    builderContext.append("</label><div class=\"jt-fieldset-pair\"></div></div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair jt-fieldset-data clearfix\"><label>&nbsp;</label><label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("versionArchivedLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionArchivedLabel"))));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionArchived")));
    builderContext.append("\"><input");
    builderContext.append(" name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionArchived"))));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("versionArchived"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionArchived"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input\"");
    builderContext.append(" style=\"margin-right: .5em\"");
    builderContext.append(" type=\"checkbox\"");
    boolean checked1;
    // Same pattern as the released checkbox, applied to the archived flag and stored in its own
    // checked1 variable.
    checked1 = InputUtil.toBoolean(builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue((EntityOperations.equals(version, null) ? Boolean.valueOf(false) : (Boolean) PrimitiveAssociationSemantics.get(this.version, "archived", Boolean.class, null))), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionArchived"), true), false));
    if (checked1) {
      builderContext.append(" checked=\"checked\"");
    }
    builderContext.append("/>");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditProjectVersionDialog.Archived", builderContext);
    builderContext.append("</label></div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair\"></div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("versionDescrLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionDescrLabel"))));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionDescr")));
    builderContext.append("\">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditProjectVersionDialog.Description", builderContext);
    builderContext.append("</label>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<textarea");
    builderContext.append(" name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionDescr"))));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("versionDescr"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionDescr"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input ring-input\"");
    builderContext.append(">");
    // The textarea body is the escaped registered value; a new version starts from an empty
    // string, and an existing one also passes "" as the default to the description getter.
    builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue((EntityOperations.equals(version, null) ? "" : (String) PrimitiveAssociationSemantics.get(this.version, "description", String.class, ""))), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("versionDescr"), true), false)));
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
    // Builds the "fss" field-style selector child inline; doBuildComponentTree repeats this
    // creation logic for tree building without markup.
    Map<String, Object> childTemplateParameters;
    childTemplateParameters = TemplateComponent.newParamsMap();
    // The selector's "index" parameter is the version's colorIndex, with 0 passed as the default
    // to the getter; save reads this parameter back from the child to store the chosen color
    // index.
    childTemplateParameters.put("index", PrimitiveAssociationSemantics.get(this.version, "colorIndex", Integer.class, Integer.valueOf(0)));
    TemplateComponent currentTemplateComponent;
    currentTemplateComponent = builderContext.getCurrentTemplateComponent();
    String childTemplateName;
    TemplateComponent childTemplateComponent;
    if (currentTemplateComponent != null) {
      childTemplateName = "fss";
      // On re-render the child already created under "fss" is reused and only its parameters are
      // replaced, so the same instance carries over; the first render creates a new one with this
      // component as parent.
      childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);
      if (childTemplateComponent == null) {
        childTemplateComponent = new FieldStyleSelector_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
      } else {
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      }
    } else {
      // Without a current component the child is created with no controller, parent or template
      // name.
      childTemplateComponent = new FieldStyleSelector_HtmlTemplateComponent(null, null, null, childTemplateParameters);
    }
    // The ref name and the addChildTemplateComponent registration make the child retrievable by
    // name; save looks it up with getChildrenTemplateComponents(this).get("fss").
    childTemplateComponent.setRefName("fss");
    TemplateComponent parentComponent;
    parentComponent = builderContext.getCurrentTemplateComponent();
    if (parentComponent != null) {
      parentComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
    }
    // The child renders its own markup at this point, inside the jt-bl-center block, before the
    // enclosing divs are closed.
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
    // The south block holds the two buttons whose widgets the click handlers look up by the names
    // saveVersion and cancelVersion.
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
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("saveVersion"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("saveVersion"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-button ring-btn ring-btn_blue\"");
    builderContext.append(">");
    // Button labels use localizedMsg and are HTML-escaped before insertion.
    builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("General.Save")));
    builderContext.append("</button>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<button");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("cancelVersion"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("cancelVersion"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-button ring-btn\"");
    builderContext.append(">");
    builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("General.Cancel")));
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
   * Builds the component tree without producing HTML, creating or reusing the "fss" child much as
   * renderTemplate does, so that save can find it by name afterwards.
   */
  protected void doBuildComponentTree(Map<String, Object> rootMap, TBuilderContext builderContext) {
    Map<String, Object> childTemplateParameters;
    childTemplateParameters = TemplateComponent.newParamsMap();
    childTemplateParameters.put("index", PrimitiveAssociationSemantics.get(this.version, "colorIndex", Integer.class, Integer.valueOf(0)));
    TemplateComponent currentTemplateComponent;
    currentTemplateComponent = builderContext.getCurrentTemplateComponent();
    String childTemplateName;
    TemplateComponent childTemplateComponent;
    if (currentTemplateComponent != null) {
      childTemplateName = "fss";
      childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);
      if (childTemplateComponent != null) {
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      } else {
        childTemplateComponent = new FieldStyleSelector_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
      }
      // The child is registered only when there is a current component; the parentless branch
      // builds a standalone selector from the parameters alone.
      currentTemplateComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
    } else {
      childTemplateComponent = new FieldStyleSelector_HtmlTemplateComponent(childTemplateParameters);
    }
    // Recurses into the child's own tree building after it has been attached.
    TemplateComponent.buildComponentTree(childTemplateComponent, builderContext);
  }

  /**
   * Persists the dialog's inputs into the version entity and closes the dialog. The steps run in a
   * fixed order: the entity is created if needed and filled, the session is flushed, the dialog is
   * hidden and unloaded, and only then does onSave receive the entity.
   */
  public void save() {
    Entity _v;
    _v = this.version;
    // A null version means create mode: the bundle's ProjectVersionsBundle persistent class
    // creates a new element with an empty name, which the next step overwrites with the posted
    // name; this needs the bundle set by showDlg.
    if (EntityOperations.equals(_v, null)) {
      _v = ((ProjectVersionsBundleImpl) DnqUtils.getPersistentClassInstance(bundle, "ProjectVersionsBundle")).createElement("", bundle);
    }
    // Each field is read back from the posted request by its widget's id and converted to the
    // target type (String, Long or Boolean) before being set on the entity.
    PrimitiveAssociationSemantics.set(_v, "name", (Comparable) ControllerOperations.getLabeledInputValue(this.getWidget(ParameterUtil.getParameterString("versionName")).getWidgetId(), String.class), String.class);
    PrimitiveAssociationSemantics.set(_v, "description", (Comparable) ControllerOperations.getLabeledInputValue(this.getWidget(ParameterUtil.getParameterString("versionDescr")).getWidgetId(), String.class), String.class);
    PrimitiveAssociationSemantics.set(_v, "releaseDate", (Comparable) ControllerOperations.getLabeledInputValue(this.getWidget(ParameterUtil.getParameterString("versionReleaseDate")).getWidgetId(), Long.class));
    PrimitiveAssociationSemantics.set(_v, "archived", (Comparable) ControllerOperations.getLabeledInputValue(this.getWidget(ParameterUtil.getParameterString("versionArchived")).getWidgetId(), Boolean.class), Boolean.class);
    PrimitiveAssociationSemantics.set(_v, "released", (Comparable) ControllerOperations.getLabeledInputValue(this.getWidget(ParameterUtil.getParameterString("versionReleased")).getWidgetId(), Boolean.class), Boolean.class);
    final FieldStyleSelector_HtmlTemplateComponent fss;
    // The color index comes from the selector child's current "index" template parameter; if no
    // "fss" child is registered, colorIndex is left unchanged. Once all fields are set, the
    // current transient session is flushed before the dialog closes.
    fss = ((FieldStyleSelector_HtmlTemplateComponent) TemplateComponent.getChildrenTemplateComponents(this).get("fss"));
    if (fss != null) {
      PrimitiveAssociationSemantics.set(_v, "colorIndex", (Integer) fss.getTemplateParameters().get("index"), Integer.class);
    }
    ((DnqUtils.getCurrentTransientSession())).flush();
    // Hides the dialog element and then unloads the template, the same two responses that cancel
    // sends.
    Widget.addCommandResponseSafe(this.getWidget(ParameterUtil.getParameterString("editProjectVersionDlg")), HtmlDialog.setVisible(this.getWidget(ParameterUtil.getParameterString("editProjectVersionDlg")).getWidgetId(), false));
    Widget.addCommandResponseSafe(this, HtmlTemplate.unload(this));
    // The callback receives the created or edited entity after the flush, so it sees the values
    // just written.
    onSave.invoke(_v);
  }

  /**
   * Discards edits: it hides and unloads the dialog without reading any input or touching the
   * entity, and onSave is not called.
   */
  public void cancel() {
    Widget.addCommandResponseSafe(this.getWidget(ParameterUtil.getParameterString("editProjectVersionDlg")), HtmlDialog.setVisible(this.getWidget(ParameterUtil.getParameterString("editProjectVersionDlg")).getWidgetId(), false));
    Widget.addCommandResponseSafe(this, HtmlTemplate.unload(this));
  }

  /**
   * Opens the dialog; the four arguments are stored before any response is queued, so rendering,
   * which reads these fields, sees the new values.
   */
  public void showDlg(Entity _ver, Entity _bundle, String _initialValueName, _FunctionTypes._void_P1_E0<? super Entity> _onSave) {
    version = _ver;
    bundle = _bundle;
    onSave = _onSave;
    initialValueName = _initialValueName;
    // The template is loaded before the dialog is made visible, and a script then moves focus to
    // the name input.
    Widget.addCommandResponseSafe(this, HtmlTemplate.load(this));
    Widget.addCommandResponseSafe(this.getWidget(ParameterUtil.getParameterString("editProjectVersionDlg")), HtmlDialog.setVisible(this.getWidget(ParameterUtil.getParameterString("editProjectVersionDlg")).getWidgetId(), true));
    // The script finds the versionName widget by its escaped id through cr.findGlobal and calls
    // focus() on it, so the cursor starts in the name field when the dialog opens.
    this.addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.appendIndent();
        builderContext.append("cr.findGlobal(\"");
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "versionName"))));
        builderContext.append("\", []).focus();");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
      }
    }, false, EditProjectVersionDialog_HtmlTemplateComponent.this)));
  }
}
