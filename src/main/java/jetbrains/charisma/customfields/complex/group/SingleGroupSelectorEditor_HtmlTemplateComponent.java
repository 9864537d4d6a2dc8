/*
 * Renders an editor for a custom field that holds one user group. It shows the current value as a
 * link and, when the field wrapper allows writing, also shows a combobox bound to that value.
 * onEnter gets the wrapper from the "cf" and "issue" template parameters, the before-render
 * handler caches write access, and renderTemplate emits the HTML. getsingleSelectorData builds a
 * JavaScript option list of all groups sorted by name, either embedded in the page or returned by
 * the "Load" event. onEnter must run before rendering or any event, because those steps
 * dereference wrapper.
 */
package jetbrains.charisma.customfields.complex.group;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import java.util.Iterator;
import java.util.Map;

import jetbrains.charisma.persistence.security.UserGroupImpl;
import jetbrains.charisma.smartui.dto.IssueRequestDataHolder;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.SortByProperty;
import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.htmlComponent.runtime.TypeConverterUtil;
import jetbrains.mps.webr.javascript.runtime.escape.JsStringUtil;
import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.BoundValue;
import jetbrains.mps.webr.runtime.templateComponent.ITemplateComponentProvider;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.ValuePopulator;
import jetbrains.mps.webr.runtime.templateComponent.Widget;
import jetbrains.mps.webr.runtime.util.ContentBuilder;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;

import webr.framework.controller.ControllerOperations;
import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

public class SingleGroupSelectorEditor_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Null until onEnter assigns it; rendering, the option builder and both event handlers read it.
   */
  private SingleGroupFieldWrapper wrapper;
  /**
   * Snapshot taken by the before-render handler, so every branch in renderTemplate sees the same
   * answer for one render.
   */
  private boolean isWriteAccessible;
  public SingleGroupSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }
  public SingleGroupSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }
  public SingleGroupSelectorEditor_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }
  public SingleGroupSelectorEditor_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }
  public SingleGroupSelectorEditor_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "SingleGroupSelectorEditor", templateParameters);
  }
  public SingleGroupSelectorEditor_HtmlTemplateComponent() {
    super(null, null, "SingleGroupSelectorEditor");
  }
  
  protected void initEventHandlers() {
    beforeRenderHandler = new _FunctionTypes._void_P1_E0<TBuilderContext>() {

      public void invoke(TBuilderContext builderContext) {
        // Refreshed on each render so a change in permissions takes effect on the next page build.
        isWriteAccessible = wrapper.isWriteAccessible();
      }
    };

    // The change event does nothing itself, but the Boolean function passed with it reports the
    // wrapper's live write access at event time rather than the cached flag.
    addEventHandler(new TemplateEventHandler(getWidget("singleSelector").getEventName("change"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
      }
    }, new _FunctionTypes._return_P0_E0<Boolean>() {
      public Boolean invoke() {
        return wrapper.isWriteAccessible();
      }
    }));
    addEventHandler(new TemplateEventHandler(getWidget("singleSelector").getEventName("Load"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // Reads the "prefix" and "skip" event parameters and sends the generated script back as a
        // JavaScript eval response, which repopulates the client combobox.
        String data = getsingleSelectorData((String) ControllerOperations.getEventParameter("prefix", String.class), (Integer) ControllerOperations.getEventParameter("skip", Integer.class));
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(data));
      }
    }));
  }

  protected void onEnter() {
    // Asks the request's custom field type for "cf" to build the wrapper for the "issue"/"cf"
    // pair; the cast through Object means any wrapper other than SingleGroupFieldWrapper fails
    // here with ClassCastException.
    wrapper = (SingleGroupFieldWrapper)(Object)(IssueRequestDataHolder.get().getCustomFieldType((Entity)getTemplateParameters().get("cf")).getFieldWrapper((Entity)getTemplateParameters().get("issue"), (Entity)getTemplateParameters().get("cf")));
  }

  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    builderContext.appendIndent();
    // A writable field gets its link wrapped in a div whose onclick calls regCC2; a read-only
    // field renders only the bare link.
    if (isWriteAccessible) {
      builderContext.append("<div class=\"regCC\" onclick=\"");
      builderContext.appendIndent();
      builderContext.appendIndent();
      builderContext.append("return regCC2(this, event);");
      builderContext.appendNewLine();
      builderContext.appendNewLine();
      builderContext.append("\"><a");
      builderContext.append(" title=\"");
      // The localized tooltip takes builderContext first, then the HTML-escaped field name and
      // value presentation, and the whole message is escaped again before output.
      builderContext.append(HtmlStringUtil.html(((Localizer)ServiceLocator.getBean("localizer")).localizedMsg("SingleGroupSelectorEditor.{0}_{1}", new Object[]{builderContext, HtmlStringUtil.html(wrapper.getFieldNamePresentation()), HtmlStringUtil.html(wrapper.getPresentation())})));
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
      builderContext.append(" title=\"");
      builderContext.append(HtmlStringUtil.html(((Localizer)ServiceLocator.getBean("localizer")).localizedMsg("SingleGroupSelectorEditor.{0}_{1}", new Object[]{builderContext, HtmlStringUtil.html(wrapper.getFieldNamePresentation()), HtmlStringUtil.html(wrapper.getPresentation())})));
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

      // Registers the wrapper's current value as an input posted under the labeled
      // "singleSelector" name; on submit, the populator converts the posted parameter to an Entity
      // and stores it with wrapper.setValue. The returned value feeds _valueId below.
      Entity value = (Entity) builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(wrapper.getValue(), new ValuePopulator() {
        public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
          BoundValue<Entity> typedBoundValue = (BoundValue<Entity>)boundValue;
          wrapper.setValue((Entity) typedBoundValue.getParameterValue(Entity.class));
        }
      }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("singleSelector"), true), false);
      builderContext.appendIndent();
      builderContext.append("<div");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("singleSelector"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("singleSelector"))));
      builderContext.append("\"");
      // _valueId holds the string form of the selected group so the client combobox can mark it as
      // chosen.
      builderContext.append(" class=\"combobox bind\" _valueId=\"");
      builderContext.append(HtmlStringUtil.html(TypeConverterUtil.<Entity>toString(value)));
      builderContext.append("\"");
      // With eager loading, the combobox is flagged local and the full option script is embedded,
      // HTML-escaped, in a hidden comboboxList div; otherwise the client fetches options through
      // the "Load" event.
      if (wrapper.eagerLoadValues()) {
        builderContext.append(" local=\"true\"");
      }
      builderContext.append(">");
      if (wrapper.eagerLoadValues()) {
        builderContext.append("<div style=\"display: none\" class=\"comboboxList\">");
        builderContext.append(HtmlStringUtil.html(((SingleGroupSelectorEditor_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).getsingleSelectorData("", null)));
        builderContext.append("</div>");
      }
      builderContext.append("</div>");
      builderContext.appendNewLine();
    }
    builderContext.appendNewLine();
  }
  public String getsingleSelectorData(final String prefix, final Integer skip) {
    // Every UserGroup entity, in ascending order by its name property.
    Iterable<Entity> records = QueryOperations.query(QueryOperations.queryGetAll("UserGroup"), "UserGroup", new SortByProperty(null, "name", true));
    boolean remote = false;
    int step = 25;
    final Wrappers._int size = new Wrappers._int();
    final Wrappers._int to = new Wrappers._int();
    final Wrappers._int from = new Wrappers._int();
    final Wrappers._boolean exactSize = new Wrappers._boolean(false);
    // The window starts at from = 0 and to = total count, so one call emits every group. For
    // example, with 30 groups the loop emits all 30 and the iterator ends, so size becomes 0 + 30
    // and exactSize becomes true.
    size.value = QueryOperations.getSize(records);
    to.value = size.value;
    from.value = 0;
    // ContentBuilder.toString runs the closure against a builder tied to this component and
    // returns the text; the Wrappers holders let the closure update the counters.
    String data = ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.appendIndent();
        builderContext.append("var a = [");
        boolean f = true;

        // An optional first entry with an empty id and empty: true lets the user clear the field;
        // it is added only when the empty text is non-null and non-blank. f records whether a
        // comma is needed before the next entry.
        String emptyValue = wrapper.getEmptyElementText();
        if (emptyValue != null && emptyValue.length() > 0) {
          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral(emptyValue));
          builderContext.append("\", id: \"");
          builderContext.append("\", empty: true, styleClass: \"empty\"}");

          f = false;
        }

        _FunctionTypes._return_P1_E0<? extends String, ? super Entity> renderer = new _FunctionTypes._return_P1_E0<String, Entity>() {
          public String invoke(Entity g) {
            // Option text is the group's "name" property, read with the locale-specific all-users
            // group name passed as the extra argument.
            return (String) PrimitiveAssociationSemantics.get(g, "name", String.class, UserGroupImpl.getAllUsersGroupNameInLocale());
          }
        };

        int count = 0;
        // Skips from.value groups, then emits at most to.value entries.
        Iterator<Entity> iter = Sequence.fromIterable(QueryOperations.skip(records, from.value)).iterator();
        while (iter.hasNext() && count < to.value) {
          count++;
          Entity r = iter.next();
          if (!f) {
            builderContext.append(",");
          } else {
            f = false;
          }
          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral(renderer.invoke(r)));
          builderContext.append("\", id: \"");
          // The option id is the group's string form from the typeConvertManager bean, escaped as
          // a JavaScript string literal like the text.
          builderContext.append(JsStringUtil.stringLiteral(((TypeConvertManager)ServiceLocator.getBean("typeConvertManager")).toString(r)));
          builderContext.append("\", empty: false}");

        }
        // If groups remain, size is capped at to; otherwise from plus the emitted count is exact
        // and becomes the new upper bound.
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
        // The script finds the client widget by the "singleSelector" widget id and passes the
        // array to update.
        builderContext.append("cr.findGlobal(\"");
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "singleSelector"))));
        builderContext.append("\", []).update(a)");
        builderContext.append(";");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
      }
    }, false, this);
    return data;
  }
}
