/*
 * Renders and runs a modal dialog that edits one build entity's name and assemble date, or creates
 * a new build in a bundle. A caller first invokes showDlg, which stores the build, bundle,
 * fallback name and save callback in fields. It then queues load, show and focus responses.
 * renderTemplate reads those fields to fill the name input and a read-only calendar input. Events
 * from the Save and Cancel buttons, and the methodCall_save and methodCall_cancel event paths,
 * lead to save or cancel. Both of those end by hiding the dialog and unloading the template.
 */
package jetbrains.charisma.customfields.complex.build;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.Map;

import jetbrains.charisma.persistence.user.CurrentUserProvider;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.baseLanguage.dates.runtime.CompareType;
import jetbrains.mps.baseLanguage.dates.runtime.DateTimeOperations;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.htmlComponent.bl.HtmlDialog;
import jetbrains.mps.webr.htmlComponent.bl.HtmlTextComponent;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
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
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import jetbrains.youtrack.core.dates.DateFormats;

import org.joda.time.DateTimeFieldType;

import webr.framework.controller.ControllerOperations;
import static webr.framework.function.HtmlStringUtil.html;
import webr.framework.textBuilder.TBuilderContext;

/*
 * HtmlTemplateComponent for EditBuildDialog
 */
public class EditBuildDialog_HtmlTemplateComponent extends TemplateComponent {

  /**
   * Callback run by save with the persisted entity, either the edited build or the newly created
   * one; set only by showDlg.
   */
  private _FunctionTypes._void_P1_E0<? super Entity> onSave;
  /**
   * Build being edited; null means the dialog creates a new build in bundle when saved.
   */
  private Entity build;
  /**
   * Bundle that receives a new build when build is null; save reads it only in that case.
   */
  private Entity bundle;
  /**
   * Text prefilled in the name input when build is null, for example "1.0" shows "1.0" in a fresh
   * dialog.
   */
  private String initialValueName;

  /**
   * Each constructor forwards to TemplateComponent, passing null for whichever of the action
   * controller or parent component it does not take.
   */
  public EditBuildDialog_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public EditBuildDialog_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public EditBuildDialog_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public EditBuildDialog_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  public EditBuildDialog_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "EditBuildDialog", templateParameters);
  }

  /**
   * Without arguments the template name is "EditBuildDialog" and there is no parent or controller.
   */
  public EditBuildDialog_HtmlTemplateComponent() {
    super(null, null, "EditBuildDialog");
  }

  /**
   * Wires widget events to handlers, so the widget names used here must match the cn references
   * emitted in renderTemplate.
   */
  protected void initEventHandlers() {
    this.addEventHandler(new TemplateEventHandler(this.getWidget("cancelBuild").getEventName("click"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        cancel();
      }
    }));
    this.addEventHandler(new TemplateEventHandler(this.getWidget("saveBuild").getEventName("click"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        save();
      }
    }));
    // Runs when the calendar widget reports a picked date, sending the browser a formatted text
    // for that date.
    this.addEventHandler(new TemplateEventHandler(this.getWidget("buildAssembleDate").getEventName("DateSelected"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // Formats exactly as renderTemplate does for the input value, so both places must change
        // together to keep the display consistent.
        final String v = new _FunctionTypes._return_P1_E0<String, Long>() {
          public String invoke(Long date) {
            // A date equal to null at millisecond precision shows "-". Any other value is moved
            // into the current user's time zone and printed with the "humanDate" format in the
            // localizer's locale.
            return DateTimeOperations.compare(date, CompareType.EQ, null, DateTimeFieldType.millisOfSecond()) ? "-" : DateTimeOperations.print(DateTimeOperations.convert(date, ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).getGeneralProfile().getTimeZone()), DateFormats.INSTANCE.getFormatter("humanDate"), ((Localizer) ServiceLocator.getBean("localizer")).getLocale());
          }
        }.invoke((Long) ControllerOperations.getEventParameter("value", Long.class));
        // Queues a JavaScript eval response that sets the calendar's display text on the client,
        // rather than re-rendering the dialog.
        EditBuildDialog_HtmlTemplateComponent.this.addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          @Override
          public void invoke(TBuilderContext builderContext) {
            builderContext.appendIndent();
            builderContext.appendIndent();
            builderContext.append("Webr.component.Calendar.safeSetValue(cr.findGlobal(\"");
            // The widget id and the formatted text are both passed through
            // JsStringUtil.stringLiteral before being placed inside the double-quoted JavaScript
            // strings.
            builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "buildAssembleDate"))));
            builderContext.append("\", []), \"");
            builderContext.append(JsStringUtil.stringLiteral(v));
            builderContext.append("\");");
            builderContext.appendNewLine();
            builderContext.appendNewLine();
          }
        }, false, EditBuildDialog_HtmlTemplateComponent.this)));
      }
    }));
    // The same save and cancel methods can also be reached through the methodCall_save and
    // methodCall_cancel event paths, not only through button clicks.
    this.addEventHandler(new TemplateEventHandler(this.getEventPath("methodCall_save")) {
      public void handle() {
        save();
      }
    });
    this.addEventHandler(new TemplateEventHandler(this.getEventPath("methodCall_cancel")) {
      public void handle() {
        cancel();
      }
    });
  }

  /**
   * Emits the dialog markup: a tools bar with focus and close links, a localized title, the name
   * and assemble-date field pairs, and a Save/Cancel button row.
   */
  @SuppressWarnings("unchecked")
  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    // An "id" request parameter overrides the element id; otherwise the full labeled input name of
    // editBuildDlg is used.
    String id = ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("editBuildDlg"));
    // Records the root element id so a later refresh of this component targets the outer dialog
    // div.
    this.setRefreshElementId(id);

    // When tryRenderHidden handles the render, nothing else is emitted.
    if (this.tryRenderHidden(rootMap, builderContext, id)) {
      return;
    }

    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("editBuildDlg"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    // Each element id goes through checkId and is HTML-escaped; the cn attribute carries the ref
    // path the client uses to find the widget.
    builderContext.append(html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("editBuildDlg"))));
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
    builderContext.append(html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("getFocus"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-dialod-focus\"");
    builderContext.append(" href=\"javascript:void(0)\"");
    builderContext.append(">");
    builderContext.append("</a>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<a");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("closeEditBuildDlg"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("closeEditBuildDlg"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-dialog-close\"");
    builderContext.append(" href=\"javascript:void(0)\"");
    builderContext.append(">");
    builderContext.append("&nbsp;");
    builderContext.append("</a>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    // The localizer writes the title text for EditBuildDialog.Build directly into builderContext.
    builderContext.append("<div class=\"jt-panel-title\">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditBuildDialog.Build", builderContext, new Object[]{});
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

    builderContext.append("<div class=\"jt-fieldset-pair jt-fieldset-required\"");

    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("buildNameLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildNameLabel"))));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    // The label's for attribute is built from the same id rule as the input it names, so label and
    // input stay paired.
    builderContext.append(ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildName")));
    builderContext.append("\"");
    builderContext.append(">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditBuildDialog.Name", builderContext, new Object[]{});
    builderContext.append("</label>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<input");
    builderContext.append(" name=\"");
    builderContext.append(html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildName"))));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("buildName"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildName"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input\"");
    builderContext.append(" type=\"text\"");
    builderContext.append(" value=\"");
    // The model value is the build's stored name, or initialValueName when build is null.
    // registerInputValue receives it together with the posted buildName parameter, and its result
    // is the value that gets escaped and written.
    builderContext.append(html(builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue(EntityOperations.equals(build, null) ? initialValueName : (String) PrimitiveAssociationSemantics.get(build, "name", String.class, null)), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildName"), true), false)));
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
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("buildAssembleDateLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildAssembleDateLabel"))));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildAssembleDate")));
    builderContext.append("\"");
    builderContext.append(">");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("EditBuildDialog.Assemble_date", builderContext, new Object[]{});
    builderContext.append("</label>");
    builderContext.appendNewLine();
    // The assemble date is registered the same way, as a Long that is null when build is null; the
    // result feeds both value and valueId below.
    Long value = (Long) builderContext.getCurrentTemplateComponent().registerInputValue(new InputValue(EntityOperations.equals(build, null) ? null : (Long) PrimitiveAssociationSemantics.get(build, "assembleDate", null)), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildAssembleDate"), true), false);
    builderContext.appendIndent();
    builderContext.append("<input");
    builderContext.append(" name=\"");
    builderContext.append(html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildAssembleDate"))));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("buildAssembleDate"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildAssembleDate"))));
    builderContext.append("\"");
    // The field is read-only, so a date can only be set through the popup calendar, which raises
    // the DateSelected event handled above.
    builderContext.append(" readonly=\"true\"");
    builderContext.append(" class=\"jt-input ring-input build-calendar-select\"");
    builderContext.append(" config=\"{popup: true}\"");
    builderContext.append(" value=\"");
    // value holds the human-readable text, with "-" for a null date, using the same formatting as
    // the DateSelected handler.
    builderContext.append(html(new _FunctionTypes._return_P1_E0<String, Long>() {
      public String invoke(Long date) {
        return DateTimeOperations.compare(date, CompareType.EQ, null, DateTimeFieldType.millisOfSecond()) ? "-" : DateTimeOperations.print(DateTimeOperations.convert(date, ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).getGeneralProfile().getTimeZone()), DateFormats.INSTANCE.getFormatter("humanDate"), ((Localizer) ServiceLocator.getBean("localizer")).getLocale());
      }
    }.invoke(value)));
    builderContext.append("\"");
    builderContext.append(" valueId=\"");
    // valueId carries the raw Long converted to text by the typeConvertManager bean, separate from
    // the displayed text.
    builderContext.append(html(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(value)));
    builderContext.append("\"");
    builderContext.append("/>");
    builderContext.append("<a class=\"calandar-ico\"");
    builderContext.append(">");
    builderContext.append("&nbsp;");
    builderContext.append("</a>");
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
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("saveBuild"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("saveBuild"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-button ring-btn ring-btn_blue\"");
    builderContext.append(">");
    // Button captions come from the General.Save and General.Cancel messages and are HTML-escaped.
    builderContext.append(html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("General.Save")));
    builderContext.append("</button>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<button");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("cancelBuild"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("cancelBuild"))));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-button ring-btn\"");
    builderContext.append(">");
    builderContext.append(html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("General.Cancel")));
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
   * Writes the inputs into the build entity, flushes, notifies the caller, then closes the dialog.
   * It needs showDlg to have set bundle and onSave first.
   */
  public void save() {
    Entity _build = build;
    // With no build to edit, a new element is created through the bundle's BuildsBundle persistent
    // class with an empty name. The empty name is overwritten on the next line.
    if (EntityOperations.equals(_build, null)) {
      _build = ((BuildsBundleImpl) DnqUtils.getPersistentClassInstance(bundle, "BuildsBundle")).createElement("", bundle);
    }
    // The name and date are read from the posted labeled inputs by widget id, converted to String
    // and Long.
    PrimitiveAssociationSemantics.set(_build, "name", (Comparable) ControllerOperations.getLabeledInputValue(this.getWidget(ParameterUtil.getParameterString("buildName")).getWidgetId(), String.class), String.class);
    PrimitiveAssociationSemantics.set(_build, "assembleDate", (Comparable) ControllerOperations.getLabeledInputValue(this.getWidget(ParameterUtil.getParameterString("buildAssembleDate")).getWidgetId(), Long.class));
    // Flushes the current transient session before the callback runs, so onSave receives the
    // entity after its changes are flushed.
    DnqUtils.getCurrentTransientSession().flush();
    // The callback gets _build, which is the newly created entity when build was null.
    onSave.invoke(_build);
    // Hides the dialog first and then queues the template unload, the reverse of the order used in
    // showDlg.
    Widget.addCommandResponseSafe(this.getWidget(ParameterUtil.getParameterString("editBuildDlg")), HtmlDialog.setVisible(this.getWidget(ParameterUtil.getParameterString("editBuildDlg")).getWidgetId(), false));
    Widget.addCommandResponseSafe(this, HtmlTemplate.unload(this));
  }

  /**
   * Discards edits and closes the dialog without calling onSave.
   */
  public void cancel() {
    // Reverts the whole current transient session, which drops every pending change in it, not
    // only those made through this dialog.
    DnqUtils.getCurrentTransientSession().revert();
    Widget.addCommandResponseSafe(this.getWidget(ParameterUtil.getParameterString("editBuildDlg")), HtmlDialog.setVisible(this.getWidget(ParameterUtil.getParameterString("editBuildDlg")).getWidgetId(), false));
    Widget.addCommandResponseSafe(this, HtmlTemplate.unload(this));
  }

  /**
   * Stores the dialog state, then queues responses that load the template, make the dialog visible
   * and focus the name input. The fields are set before the load response is queued because
   * renderTemplate reads build and initialValueName.
   */
  public void showDlg(Entity _b, Entity _bundle, String _initialValueName, _FunctionTypes._void_P1_E0<? super Entity> _onSave) {
    this.build = _b;
    this.bundle = _bundle;
    this.onSave = _onSave;
    this.initialValueName = _initialValueName;
    // Loading comes before setVisible and focus, since those responses address widgets inside the
    // loaded template.
    Widget.addCommandResponseSafe(this, HtmlTemplate.load(this));
    Widget.addCommandResponseSafe(this.getWidget(ParameterUtil.getParameterString("editBuildDlg")), HtmlDialog.setVisible(this.getWidget(ParameterUtil.getParameterString("editBuildDlg")).getWidgetId(), true));
    // Focus goes to the name input, the field pair marked as required.
    Widget.addCommandResponseSafe(this.getWidget(ParameterUtil.getParameterString("buildName")), HtmlTextComponent.focus(this.getWidget(ParameterUtil.getParameterString("buildName")).getWidgetId()));
  }
}
