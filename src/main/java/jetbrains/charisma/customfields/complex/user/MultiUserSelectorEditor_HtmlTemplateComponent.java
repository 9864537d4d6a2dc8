/*
 * Renders and drives the editor for a multi-user custom field of one issue, taken from the "cf"
 * and "issue" template parameters. onEnter must run first: it fetches the field's
 * MultiUserFieldWrapper, builds the category label and captures the statistics flag. The
 * before-render handler then caches write access and presentation, which renderTemplate and the
 * change handler read. renderTemplate emits the value link and, only when the field is writable, a
 * combobox bound to the wrapper's value. The combobox's Load event returns a page of matching
 * users as JavaScript from getmultiSelectorData, and its change event flushes the session, records
 * assignee statistics and refreshes the link title.
 */
package jetbrains.charisma.customfields.complex.user;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.Iterator;
import java.util.Map;

import jetbrains.charisma.customfields.predefined.SuppliedField;
import jetbrains.charisma.service.UserFilterService;
import jetbrains.charisma.smartui.dto.IssueRequestDataHolder;
import jetbrains.charisma.statistics.AssignType;
import jetbrains.charisma.statistics.StatisticsUtil;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.htmlComponent.bl.HtmlComboBoxComponent;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.htmlComponent.runtime.TypeConverterUtil;
import jetbrains.mps.webr.javascript.runtime.escape.JsStringUtil;
import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.BoundValue;
import jetbrains.mps.webr.runtime.templateComponent.ITemplateComponentProvider;
import jetbrains.mps.webr.runtime.templateComponent.InputUtil;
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

public class MultiUserSelectorEditor_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Prototype name plus ": ", set in onEnter and used as the prefix of the link title.
   */
  private String category;
  private MultiUserFieldWrapper wrapper;
  /**
   * Cached from the wrapper before each render; the change handler reuses the last cached value
   * when it rebuilds the title.
   */
  private String presentation;
  /**
   * Cached before each render; it chooses which markup renderTemplate emits and whether the
   * combobox is bound at all.
   */
  private boolean isWriteAccessible;
  /**
   * Statistics flag from StatisticsUtil.isFSI(), captured once in onEnter and passed along when an
   * assign action is tracked.
   */
  private boolean toolBarFSI;

  public MultiUserSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public MultiUserSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public MultiUserSelectorEditor_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public MultiUserSelectorEditor_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  /**
   * Constructors leave a missing controller or parent as null; this form and the no-argument form
   * fix the template name to "MultiUserSelectorEditor".
   */
  public MultiUserSelectorEditor_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "MultiUserSelectorEditor", templateParameters);
  }

  public MultiUserSelectorEditor_HtmlTemplateComponent() {
    super(null, null, "MultiUserSelectorEditor");
  }

  @Override
  protected void initEventHandlers() {
    // Runs before each render so that renderTemplate sees one snapshot of access and presentation;
    // wrapper must already have been set by onEnter.
    this.beforeRenderHandler = new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        isWriteAccessible = wrapper.isWriteAccessible();
        presentation = wrapper.getFullPresentation();
      }
    };
    // Combobox change handler; the condition passed after the action returns the wrapper's write
    // access.
    this.addEventHandler(new TemplateEventHandler(this.getWidget("multiSelector").getEventName("change"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // Flushes pending changes in the current transient session before the statistics and title
        // work below.
        DnqUtils.getCurrentTransientSession().flush();
        // Resolves the prototype entity of the issueAssignee supplied field, or null when it has
        // none.
        final Entity proto = ((SuppliedField) ServiceLocator.getBean("issueAssignee")).getPrototypeNullable() == null ? null : ((SuppliedField) ServiceLocator.getBean("issueAssignee")).getPrototypeNullable().getEntity();
        // Tracks an assign action only when this field's prototype is the assignee prototype;
        // changes to any other user field record no statistics.
        if (proto != null && EntityOperations.equals(proto, AssociationSemantics.<Entity>getToOne(((Entity) getTemplateParameters().get("cf")), "prototype"))) {
          StatisticsUtil.trackAssignAction(((Entity) getTemplateParameters().get("issue")), AssignType.COMBOBOX, toolBarFSI);
        }
        // Sends back JavaScript that sets the groupValue link's title to category plus
        // presentation, the same text renderTemplate writes, with both parts escaped as JS string
        // literals.
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(TBuilderContext builderContext) {
            builderContext.appendIndent();
            builderContext.appendIndent();
            builderContext.append("var title = \"");
            builderContext.append(JsStringUtil.stringLiteral(category));
            builderContext.append("\" + \"");
            builderContext.append(JsStringUtil.stringLiteral(presentation));
            builderContext.append("\";");
            builderContext.appendNewLine();
            builderContext.appendIndent();
            builderContext.append("$(cr.findGlobal(\"");
            builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "groupValue"))));
            builderContext.append("\", [])).attr(\"title\", title);");
            builderContext.appendNewLine();
            builderContext.appendNewLine();
          }
        }, false, MultiUserSelectorEditor_HtmlTemplateComponent.this)));
      }
    }, new _FunctionTypes._return_P0_E0<Boolean>() {
      // Condition supplied with the handler: the wrapper's write access at the time it is
      // evaluated.
      public Boolean invoke() {
        return wrapper.isWriteAccessible();
      }
    }));
    // Load event: prefix and skip are read from the request and may each be null, in which case
    // getmultiSelectorData substitutes "" and 0.
    this.addEventHandler(new TemplateEventHandler(this.getWidget("multiSelector").getEventName("Load"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        String data = getmultiSelectorData((String) ControllerOperations.getEventParameter("prefix", String.class), (Integer) ControllerOperations.getEventParameter("skip", Integer.class));
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(data));
      }
    }));
  }

  @Override
  protected void onEnter() {
    // Requires the "cf" and "issue" parameters and a field type whose wrapper is a
    // MultiUserFieldWrapper; any other wrapper fails this cast with a ClassCastException.
    this.wrapper = (MultiUserFieldWrapper) (Object) IssueRequestDataHolder.get().getCustomFieldType(((Entity) getTemplateParameters().get("cf"))).getFieldWrapper(((Entity) getTemplateParameters().get("issue")), ((Entity) getTemplateParameters().get("cf")));
    // For a prototype named Assignees the category becomes "Assignees: ".
    this.category = PrimitiveAssociationSemantics.<String>get(AssociationSemantics.getToOne(wrapper.getProjectCustomField(), "prototype"), "name", String.class, null) + ": ";
    // The component is captured so that the callback can find its own multiSelector widget.
    final MultiUserSelectorEditor_HtmlTemplateComponent it = this;
    // Each message the wrapper reports is turned into a highlight command on the multiSelector
    // combobox.
    this.wrapper.registerCallback(new _FunctionTypes._void_P1_E0<String>() {
      public void invoke(String message) {
        Widget.addCommandResponseSafe(it.getWidget(ParameterUtil.getParameterString("multiSelector")), HtmlComboBoxComponent.highlight(it.getWidget(ParameterUtil.getParameterString("multiSelector")).getWidgetId(), message));
      }
    });
    this.toolBarFSI = StatisticsUtil.isFSI();
  }

  @Override
  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    builderContext.appendIndent();
    // Writable fields wrap the link in a div whose click handler calls regMBC2. Inside this branch
    // the disabled class is never added and the caret icon always is, while the read-only branch
    // below gets the opposite.
    if (isWriteAccessible) {
      builderContext.append("<div class=\"regCC\" onclick=\"");
      builderContext.appendIndent();
      builderContext.appendIndent();
      builderContext.append("return regMBC2(this, event);");
      builderContext.appendNewLine();
      builderContext.appendNewLine();
      builderContext.append("\"><a");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("groupValue"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      // The id comes from checkId over the labeled input name of groupValue and is HTML-escaped
      // like every attribute value here.
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("groupValue"))));
      builderContext.append("\"");
      builderContext.append(" title=\"");
      // The title is category plus presentation, for example "Assignees: " followed by the
      // presentation text; the change handler rewrites it with the same concatenation.
      builderContext.append(HtmlStringUtil.html(category + presentation));
      builderContext.append("\"");
      builderContext.append(" class=\"attribute ");
      if (!(isWriteAccessible)) {
        builderContext.append("disabled");
      }
      builderContext.append("\"");
      builderContext.append(" href=\"javascript:void(0)\">");
      builderContext.append(HtmlStringUtil.html(presentation));
      if (isWriteAccessible) {
        builderContext.append("<span class=\"ring-font-icon ring-font-icon_caret-down\"></span>");
      }
      builderContext.append("</a></div>");
    } else {
      builderContext.append("<a");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("groupValue"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("groupValue"))));
      builderContext.append("\"");
      builderContext.append(" title=\"");
      builderContext.append(HtmlStringUtil.html(category + presentation));
      builderContext.append("\"");
      builderContext.append(" class=\"attribute ");
      if (!(isWriteAccessible)) {
        builderContext.append("disabled");
      }
      builderContext.append("\"");
      builderContext.append(" href=\"javascript:void(0)\">");
      builderContext.append(HtmlStringUtil.html(presentation));
      if (isWriteAccessible) {
        builderContext.append("<span class=\"ring-font-icon ring-font-icon_caret-down\"></span>");
      }
      builderContext.append("</a>");
    }
    // Only writable fields get the combobox. registerInputValue binds the wrapper's current value
    // to the posted multiSelector input, and the populator passes the submitted entities to
    // wrapper.setValue, which ignores an unchanged set.
    if (isWriteAccessible) {
      Iterable<Entity> value = (Iterable<Entity>) builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.<Iterable<Entity>>create(wrapper.getValue(), new ValuePopulator() {
        public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
          BoundValue<Iterable<Entity>> typedBoundValue = (BoundValue<Iterable<Entity>>) boundValue;
          wrapper.setValue((Iterable<Entity>) typedBoundValue.<Entity>getParameterValues(Entity.class));
        }
      }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("multiSelector"), true), true);
      builderContext.appendIndent();
      builderContext.append("<div");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("multiSelector"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("multiSelector"))));
      builderContext.append("\"");
      // _valueId carries the bound value as converted by TypeConverterUtil; showMore carries the
      // localized UI.Type_to_find_more_items message.
      builderContext.append(" class=\"combobox bind\" _valueId=\"");
      builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(value)));
      builderContext.append("\" showMore=\"");
      builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("UI.Type_to_find_more_items")));
      builderContext.append("\"></div>");
      builderContext.appendNewLine();
    }
    builderContext.appendNewLine();
  }

  /**
   * Null until onEnter has run.
   */
  public MultiUserFieldWrapper getWrapper() {
    return wrapper;
  }

  /**
   * Builds a JavaScript snippet that fills the combobox with one page of users matching prefix,
   * after skipping the first skip matches.
   */
  public String getmultiSelectorData(String prefix, Integer skip) {
    final Iterable<Entity> records = new _FunctionTypes._return_P1_E0<Iterable<Entity>, String>() {
      public Iterable<Entity> invoke(String prefix) {
        // Searches only among the wrapper's possible values; a null prefix has already been
        // replaced by "" in the invoke call.
        return ((UserFilterService) ServiceLocator.getBean("userFilterService")).search(prefix, wrapper.getPossibleValues());
      }
    }.invoke(prefix == null ? "" : prefix);

    final boolean remote = true;
    // Page size; the literal 200 passed to update below repeats this value.
    final int step = 200;
    // Mutable holders let the builder closure report the rendered count and whether the list was
    // complete.
    final Wrappers._int size = new Wrappers._int(0);
    final Wrappers._boolean exactSize = new Wrappers._boolean(true);
    String data = ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {

        builderContext.appendIndent();
        builderContext.appendIndent();
        builderContext.append("var a = [");
        boolean first = true;
        _FunctionTypes._return_P1_E0<? extends String, ? super Entity> renderer = new _FunctionTypes._return_P1_E0<String, Entity>() {
          public String invoke(Entity u) {
            return UserFilterService.RenderStyle.ME_VISIBLE_NAME_LOGIN.render(u);
          }
        };
        int count = 0;
        // one record beyond the page limit is fetched to tell whether the list is complete
        Iterator<Entity> iter = Sequence.fromIterable(QueryOperations.take(QueryOperations.skip(records, (skip == null ? 0 : skip)), step + 1)).iterator();
        // With 250 matches and skip 0, the code takes 201, renders 200 and leaves one unread, so
        // exactSize becomes false. With skip 200 only 50 remain, all of them render, and exactSize
        // stays true with size 50.
        while (iter.hasNext() && count < step) {
          ++count;
          Entity r = iter.next();
          // Option text uses the ME_VISIBLE_NAME_LOGIN render style and the id is the entity's
          // typeConvertManager string; both are escaped as JS string literals.
          String v = renderer.invoke(r);
          if (!(first)) {
            builderContext.append(",");
          } else {
            first = false;
          }
          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral(v));
          builderContext.append("\", id: \"");
          builderContext.append(JsStringUtil.stringLiteral(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(r)));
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
        // Registers the same binding as renderTemplate and takes the checked list from the value
        // this registration returns, one id per selected user, in the same string form as the
        // option ids.
        Iterable<Entity> checkedItems = InputUtil.<Entity>toSequence(((Iterable<Entity>) builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.<Iterable<Entity>>create(wrapper.getValue(), new ValuePopulator() {
          public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
            BoundValue<Iterable<Entity>> typedBoundValue = (BoundValue<Iterable<Entity>>) boundValue;
            wrapper.setValue((Iterable<Entity>) typedBoundValue.<Entity>getParameterValues(Entity.class));
          }
        }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("multiSelector"), true), true)));
        for (Entity item : Sequence.fromIterable(checkedItems)) {
          if (!(first1)) {
            builderContext.append(",");
          } else {
            first1 = false;
          }

          builderContext.append("\"");
          builderContext.append(JsStringUtil.stringLiteral(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(item)));
          builderContext.append("\"");
        }

        builderContext.append("];");
        builderContext.appendNewLine();
        builderContext.appendIndent();
        // Passes the page, the checked ids, the rendered count, the page size and exactSize to the
        // combobox's update call.
        builderContext.append("cr.findGlobal(\"");
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "multiSelector"))));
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
