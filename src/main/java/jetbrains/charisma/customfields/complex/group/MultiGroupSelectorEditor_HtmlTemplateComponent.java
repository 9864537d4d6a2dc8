/*
 * Renders an issue's multi-user-group custom field as a link showing the current value and, when
 * the field is writable, a combobox bound to a form input. onEnter resolves the field wrapper from
 * the "cf" and "issue" template parameters and builds the category label, the before-render
 * handler caches write access, and renderTemplate reads both. A "change" event on the combobox
 * flushes the session and returns JavaScript that refreshes the link's title. A "Load" event
 * returns JavaScript with one page of groups matching a typed prefix, built by
 * getmultiSelectorData.
 */
package jetbrains.charisma.customfields.complex.group;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import java.util.Iterator;
import java.util.Map;

import jetbrains.charisma.persistence.security.UserGroupImpl;
import jetbrains.charisma.smartui.dto.IssueRequestDataHolder;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.SortByProperty;
import jetbrains.exodus.query.TreeKeepingEntityIterable;
import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.IWhereFilter;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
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

public class MultiGroupSelectorEditor_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Prototype field name followed by ": ", set in onEnter and prefixed to the presentation in the
   * link title.
   */
  private String category;
  /**
   * Field wrapper for the current issue and custom field, set in onEnter; every handler and render
   * step reads it.
   */
  private MultiGroupFieldWrapper wrapper;
  /**
   * Write access cached by the before-render handler; renderTemplate reads only this copy.
   */
  private boolean isWriteAccessible;

  /**
   * Constructors forward to TemplateComponent with null for a missing controller or parent; the
   * overloads without a name use "MultiGroupSelectorEditor" as the template name.
   */
  public MultiGroupSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);

  }

  public MultiGroupSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
    ;

  }

  public MultiGroupSelectorEditor_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);

  }

  public MultiGroupSelectorEditor_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);

  }

  public MultiGroupSelectorEditor_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "MultiGroupSelectorEditor", templateParameters);

  }

  public MultiGroupSelectorEditor_HtmlTemplateComponent() {
    super(null, null, "MultiGroupSelectorEditor");
    ;

  }

  /**
   * Registers the before-render hook and the combobox's "change" and "Load" handlers; both
   * handlers look up the "multiSelector" widget by name.
   */
  protected void initEventHandlers() {
    // Runs before renderTemplate, which depends on isWriteAccessible being set here.
    beforeRenderHandler = new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        isWriteAccessible = wrapper.isWriteAccessible();
      }
    };
    addEventHandler(new TemplateEventHandler(getWidget("multiSelector").getEventName("change"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // Flushes the current transient session before the presentation is read, so the title
        // built below uses the wrapper's state after that flush.
        DnqUtils.getCurrentTransientSession().flush();
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
          public void invoke(TBuilderContext builderContext) {
            builderContext.appendIndent();
            builderContext.appendIndent();
            builderContext.append("var text = \"");
            // Category and presentation pass through JsStringUtil.stringLiteral, so quotes in a
            // field or group name cannot end the JavaScript string literal early.
            builderContext.append(JsStringUtil.stringLiteral(category));
            builderContext.append("\" + \"");
            builderContext.append(JsStringUtil.stringLiteral(wrapper.getPresentation()));
            builderContext.append("\";");
            builderContext.appendNewLine();
            builderContext.appendIndent();
            builderContext.append("$(cr.findGlobal(\"");
            // Targets the "groupValue" link by its widget id; the script updates that link's title
            // attribute to the same category-plus-presentation text the render step puts there.
            builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(getWidget(builderContext.getCurrentTemplateComponent(), "groupValue"))));
            builderContext.append("\", [])).attr(\"title\", text);");
            builderContext.appendNewLine();
            builderContext.appendNewLine();
          }
        }, false, MultiGroupSelectorEditor_HtmlTemplateComponent.this)));
      }
    }, new _FunctionTypes._return_P0_E0<Boolean>() {
      // Reads write access from the wrapper directly rather than from the cached field.
      public Boolean invoke() {
        return wrapper.isWriteAccessible();
      }
    }));
    addEventHandler(new TemplateEventHandler(getWidget("multiSelector").getEventName("Load"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // Either event parameter may be absent; getmultiSelectorData treats a null prefix as ""
        // and a null skip as 0.
        String data = getmultiSelectorData((String) ControllerOperations.getEventParameter("prefix", String.class), (Integer) ControllerOperations.getEventParameter("skip", Integer.class));
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(data));
      }
    }));
  }

  protected void onEnter() {
    // The wrapper comes from the custom field type of parameter "cf", applied to "issue" and "cf",
    // and is cast to MultiGroupFieldWrapper, so that type must yield this wrapper class.
    wrapper = ((MultiGroupFieldWrapper) IssueRequestDataHolder.get().getCustomFieldType((Entity) getTemplateParameters().get("cf")).getFieldWrapper((Entity) getTemplateParameters().get("issue"), (Entity) getTemplateParameters().get("cf")));
    // Reads the "name" property of the project field's "prototype" entity; e.g. a prototype named
    // "Reviewers" gives "Reviewers: ".
    category = (String) PrimitiveAssociationSemantics.get(((Entity) AssociationSemantics.getToOne(wrapper.getProjectCustomField(), "prototype")), "name", String.class, null) + ": ";
  }

  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    builderContext.appendIndent();
    // The writable branch wraps the link in a div whose click calls regMBC2, while the read-only
    // branch emits the bare link. Within each branch the inner isWriteAccessible checks are fixed:
    // writable output never gets "disabled" and always gets the caret icon, and read-only output
    // is the reverse.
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
      // The id comes from the full labeled input name of "groupValue", passed through checkId and
      // HTML-escaped.
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("groupValue"))));
      builderContext.append("\"");
      builderContext.append(" title=\"");
      // The title is the HTML-escaped category plus presentation, the same text the change handler
      // later sets from script.
      builderContext.append(HtmlStringUtil.html((category + wrapper.getPresentation())));
      builderContext.append("\"");
      builderContext.append(" class=\"attribute ");
      if (!(isWriteAccessible)) {
        builderContext.append("disabled");
      }
      builderContext.append("\"");
      builderContext.append(" href=\"javascript:void(0)\">");
      builderContext.append(HtmlStringUtil.html(wrapper.getPresentation()));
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
      builderContext.append(HtmlStringUtil.html((category + wrapper.getPresentation())));
      builderContext.append("\"");
      builderContext.append(" class=\"attribute ");
      if (!(isWriteAccessible)) {
        builderContext.append("disabled");
      }
      builderContext.append("\"");
      builderContext.append(" href=\"javascript:void(0)\">");
      builderContext.append(HtmlStringUtil.html(wrapper.getPresentation()));
      if (isWriteAccessible) {
        builderContext.append("<span class=\"ring-font-icon ring-font-icon_caret-down\"></span>");
      }
      builderContext.append("</a>");
    }
    if (isWriteAccessible) {
      // Registers the combobox input under the posted parameter name of "multiSelector", seeded
      // with the wrapper's current value. When a submit arrives, the populator converts the posted
      // values to entities and hands them to wrapper.setValue, which skips unchanged sets and
      // clears empty ones. The returned value is the one rendered as _valueId below.
      Iterable<Entity> value = (Iterable<Entity>) builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(wrapper.getValue(), new ValuePopulator() {
        public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
          BoundValue<Iterable<Entity>> typedValue = (BoundValue<Iterable<Entity>>) boundValue;
          wrapper.setValue((Iterable<Entity>) typedValue.getParameterValues(Entity.class));
        }
      }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("multiSelector"), true, new Object[0]), true);
      builderContext.appendIndent();
      builderContext.append("<div");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("multiSelector"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("multiSelector"))));
      builderContext.append("\"");
      builderContext.append(" class=\"combobox bind\" _valueId=\"");
      // _valueId carries the bound value converted to a string by TypeConverterUtil, HTML-escaped
      // for the attribute.
      builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(value)));
      builderContext.append("\" showMore=\"");
      // The "show more" text is the localized message "UI.Type_to_find_more_items" from the
      // localizer bean.
      builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("UI.Type_to_find_more_items", new Object[0])));
      builderContext.append("\"></div>");
      builderContext.appendNewLine();
    }
    builderContext.appendNewLine();
  }

  /**
   * Builds the JavaScript that fills the combobox with one page of user groups plus the ids of the
   * currently selected groups; the "Load" handler returns it as an eval response.
   */
  public String getmultiSelectorData(String prefix, final Integer skip) {
    // Filters all groups by a case-insensitive substring match on name only when the prefix is
    // non-empty, then sorts ascending by name. The filter and the renderer read the name the same
    // way, so what is matched is what is shown.
    Iterable<Entity> records = new _FunctionTypes._return_P1_E0<TreeKeepingEntityIterable, String>() {
      public TreeKeepingEntityIterable invoke(final String prefix) {
        Iterable<Entity> groups = QueryOperations.queryGetAll("UserGroup");
        if (prefix != null && prefix.length() > 0) {
          groups = Sequence.fromIterable(groups).where(new IWhereFilter<Entity>() {
            public boolean accept(Entity it) {
              return ((String) PrimitiveAssociationSemantics.get(it, "name", String.class, UserGroupImpl.getAllUsersGroupNameInLocale())).toLowerCase().contains(prefix.toLowerCase());
            }
          });
        }
        return QueryOperations.<Entity>query(groups, "UserGroup", new SortByProperty(null, "name", true));
      }
    }.invoke((prefix == null ? "" : prefix));

    final boolean remote = true;
    // Page size: each call emits at most 200 groups.
    final int step = 200;
    // Mutable holders let the anonymous builder below record the emitted count and the
    // completeness flag for use after the loop.
    final Wrappers._int size = new Wrappers._int(0);
    final Wrappers._boolean exactSize = new Wrappers._boolean(true);
    String data = ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.appendIndent();
        builderContext.append("var a = [");
        boolean first = true;
        _FunctionTypes._return_P1_E0<? extends String, ? super Entity> renderer = new _FunctionTypes._return_P1_E0<String, Entity>() {
          public String invoke(Entity g) {
            return (String) PrimitiveAssociationSemantics.get(g, "name", String.class, UserGroupImpl.getAllUsersGroupNameInLocale());
          }
        };
        int count = 0;
        // one record more than shown, to tell whether the list is complete
        Iterator<Entity> iter = Sequence.fromIterable(QueryOperations.take(QueryOperations.skip(records, (skip == null ? 0 : skip)), step + 1)).iterator();
        // The count check stops after 200 entries, so the 201st entry fetched by take is left in
        // the iterator for the check after the loop.
        while (iter.hasNext() && count < step) {
          count++;
          Entity r = iter.next();
          String v = renderer.invoke(r);
          if (!(first)) {
            builderContext.append(",");
          } else {
            first = false;
          }
          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral(v));
          builderContext.append("\", id: \"");
          // Each entry's id is the entity's string form from the typeConvertManager bean, the same
          // conversion used for the checked ids, so the two lists can be matched.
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
        // Registers the bound input again under the same "multiSelector" parameter name and
        // populator as renderTemplate, and turns the wrapper's current value into a sequence of
        // checked ids.
        Iterable<Entity> checkedItems = InputUtil.toSequence((Iterable<Entity>) builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(wrapper.getValue(), new ValuePopulator() {
          public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
            BoundValue<Iterable<Entity>> typedValue = (BoundValue<Iterable<Entity>>) boundValue;
            wrapper.setValue((Iterable<Entity>) typedValue.getParameterValues(Entity.class));
          }
        }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("multiSelector"), true, new Object[0]), true));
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
        builderContext.append("cr.findGlobal(\"");
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(getWidget(builderContext.getCurrentTemplateComponent(), "multiSelector"))));
        // Passes the page array, the checked ids, the emitted count, the page size and the
        // completeness flag to the combobox widget's update call.
        builderContext.append("\", []).update(a, checked, ");
        builderContext.append(String.valueOf(size.value));
        builderContext.append(", undefined, undefined, true, ");
        builderContext.append(String.valueOf(step));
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
