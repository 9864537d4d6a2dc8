/*
 * Renders an issue's single-user custom field as a read-only link, or as a clickable link followed
 * by a combobox whose options are emitted as JavaScript. onEnter fetches the field wrapper for the
 * "issue" and "cf" template parameters; the before-render handler then copies its presentation
 * text and write access into fields that renderTemplate branches on. The client-filtered variant
 * embeds the whole sorted user list in the page, and it is used in full screen when the wrapper
 * can be local. The remote variant answers each Load request with up to 25 users matching the
 * typed prefix. Change events on either combobox flush the transient session and record an assign
 * statistic when the field's prototype is the assignee field.
 */
package jetbrains.charisma.customfields.complex.user;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jetbrains.charisma.persistence.user.CurrentUserProvider;
import jetbrains.charisma.customfields.predefined.SuppliedField;
import jetbrains.charisma.service.UserFilterService;
import jetbrains.charisma.smartui.dto.IssueRequestDataHolder;
import jetbrains.charisma.statistics.AssignType;
import jetbrains.charisma.statistics.StatisticsUtil;
import jetbrains.exodus.core.dataStructures.Pair;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.ISelector;
import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.webr.htmlComponent.bl.FilterUtil;
import jetbrains.mps.webr.htmlComponent.bl.HtmlComboBoxComponent;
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
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import webr.framework.controller.ControllerOperations;
import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

public class SingleUserSelectorEditor_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Set in onEnter and dereferenced by every handler, renderer and data method, so onEnter has to
   * run before any of them.
   */
  private SingleUserFieldWrapper wrapper;
  /**
   * Full presentation of the current value, copied from the wrapper before each render; it is used
   * both as visible text and in the link title.
   */
  private String presentation;
  /**
   * Write access cached before each render; renderTemplate branches on this copy, while the event
   * handler conditions ask the wrapper directly.
   */
  private boolean isWriteAccessible;
  /**
   * Captured once in onEnter from StatisticsUtil.isFSI() and passed to every trackAssignAction
   * call made by the change handlers.
   */
  private boolean toolBarFSI;
  /**
   * The constructors differ only in which of the action controller and parent component they pass
   * on; the missing one is passed as null.
   */
  public SingleUserSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public SingleUserSelectorEditor_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public SingleUserSelectorEditor_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public SingleUserSelectorEditor_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  /**
   * Without an explicit template name, the component registers under "SingleUserSelectorEditor".
   */
  public SingleUserSelectorEditor_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "SingleUserSelectorEditor", templateParameters);
  }

  public SingleUserSelectorEditor_HtmlTemplateComponent() {
    super(null, null, "SingleUserSelectorEditor");
  }

  protected void initEventHandlers() {
    // Runs before each render, so presentation and isWriteAccessible reflect the wrapper's state
    // at render time rather than at onEnter.
    this.beforeRenderHandler = new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        SingleUserSelectorEditor_HtmlTemplateComponent.this.presentation = SingleUserSelectorEditor_HtmlTemplateComponent.this.wrapper.getFullPresentation();
        SingleUserSelectorEditor_HtmlTemplateComponent.this.isWriteAccessible = SingleUserSelectorEditor_HtmlTemplateComponent.this.wrapper.isWriteAccessible();
      }
    };
    // Change on the remote combobox: pending changes of the current transient session are flushed
    // before the statistic check.
    addEventHandler(new TemplateEventHandler(getWidget("singleSelector").getEventName("change"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        DnqUtils.getCurrentTransientSession().flush();
        // proto stays null when the "issueAssignee" bean has no prototype, and in that case
        // nothing is tracked.
        Entity proto = ((SuppliedField) ServiceLocator.getBean("issueAssignee")).getPrototypeNullable() == null ? null : ((SuppliedField) ServiceLocator.getBean("issueAssignee")).getPrototypeNullable().getEntity();
        // Statistics are only recorded when this field's "prototype" association is the same
        // entity as the assignee prototype, so other user fields change silently.
        if (proto != null && EntityOperations.equals(proto, AssociationSemantics.getToOne(((Entity)getTemplateParameters().get("cf")), "prototype"))) {
          StatisticsUtil.trackAssignAction(((Entity)getTemplateParameters().get("issue")), AssignType.COMBOBOX, toolBarFSI);
        }
      };
    }, new _FunctionTypes._return_P0_E0<Boolean>() {
      // The condition passed with the handler reads write access live from the wrapper, not the
      // cached isWriteAccessible field.
      public Boolean invoke() {
        return wrapper.isWriteAccessible();
      };
    }));
    // Same flush and assignee statistic as the remote combobox, for change events on the
    // client-filtered combobox.
    addEventHandler(new TemplateEventHandler(getWidget("singleSelectorClientFilter").getEventName("change"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        DnqUtils.getCurrentTransientSession().flush();
        Entity proto = ((SuppliedField) ServiceLocator.getBean("issueAssignee")).getPrototypeNullable() == null ? null : ((SuppliedField) ServiceLocator.getBean("issueAssignee")).getPrototypeNullable().getEntity();
        if (proto != null && EntityOperations.equals(proto, AssociationSemantics.getToOne(((Entity)getTemplateParameters().get("cf")), "prototype"))) {
          StatisticsUtil.trackAssignAction(((Entity)getTemplateParameters().get("issue")), AssignType.COMBOBOX, toolBarFSI);
        }
      };
    }, new _FunctionTypes._return_P0_E0<Boolean>() {
      public Boolean invoke() {
        return wrapper.isWriteAccessible();
      };
    }));
    addEventHandler(new TemplateEventHandler(getWidget("singleSelectorClientFilter").getEventName("change"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
      };
    }, new _FunctionTypes._return_P0_E0<Boolean>() {
      public Boolean invoke() {
        return wrapper.isWriteAccessible();
      };
    }));
    // Load requests carry "prefix" and "skip" event parameters; the resulting script is returned
    // as an eval response, so the browser runs it and updates the widget.
    addEventHandler(new TemplateEventHandler(getWidget("singleSelectorClientFilter").getEventName("Load"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // getsingleSelectorClientFilterData ignores both parameters and always returns the full
        // list.
        String data = getsingleSelectorClientFilterData((String)ControllerOperations.getEventParameter("prefix", String.class), (Integer)ControllerOperations.getEventParameter("skip", Integer.class));
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(data));
      };
    }));
    addEventHandler(new TemplateEventHandler(getWidget("singleSelector").getEventName("Load"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // For the remote combobox, prefix filters the users and skip selects the page of 25.
        String data = getsingleSelectorData((String)ControllerOperations.getEventParameter("prefix", String.class), (Integer)ControllerOperations.getEventParameter("skip", Integer.class));
        addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(data));
      };
    }));
  }

  protected void onEnter() {
    // renderTemplate casts this parameter to Boolean and unboxes it, so a missing value would
    // throw; defaulting it to false keeps the non-full-screen layout.
    if (getTemplateParameters().get("fullScreen") == null) {
      getTemplateParameters().put("fullScreen", false);
    }
    // The field type of "cf" supplies the wrapper for this issue and field; the cast assumes that
    // the type yields a SingleUserFieldWrapper.
    this.wrapper = (SingleUserFieldWrapper)IssueRequestDataHolder.get().getCustomFieldType(((Entity)getTemplateParameters().get("cf"))).getFieldWrapper(((Entity)getTemplateParameters().get("issue")), ((Entity)getTemplateParameters().get("cf")));
    // Captures the component so the callback can look up its widget after onEnter returns.
    final SingleUserSelectorEditor_HtmlTemplateComponent it = this;
    // Whenever the wrapper reports a message, it is sent back as a highlight command on the
    // "singleSelector" combobox.
    this.wrapper.registerCallback(new _FunctionTypes._void_P1_E0<String>() {
      public void invoke(String message) {
        Widget.addCommandResponseSafe(it.getWidget(ParameterUtil.getParameterString("singleSelector")), HtmlComboBoxComponent.highlight(it.getWidget(ParameterUtil.getParameterString("singleSelector")).getWidgetId(), message));
      }
    });
    this.toolBarFSI = StatisticsUtil.isFSI();
  }

  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    // Three layouts: a full-screen writable field that can be local gets the client-filtered
    // combobox; any other writable field gets the remote combobox; a read-only field gets only a
    // link.
    if ((Boolean)builderContext.getCurrentTemplateComponent().getTemplateParameters().get("fullScreen") && isWriteAccessible && wrapper.canBeLocal()) {
      builderContext.append("<div");
      builderContext.append(" class=");
      builderContext.append("\"regCC\"");
      // regCC2 is called from the wrapping div's onclick, and the click handler's return value is
      // passed back to the browser.
      builderContext.append(" onclick=");
      builderContext.append("\"");
      builderContext.appendIndent();
      builderContext.appendIndent();
      builderContext.append("return regCC2(this, event);");
      builderContext.appendNewLine();
      builderContext.appendNewLine();
      builderContext.append("\"");
      builderContext.append(">");
      builderContext.append("<a");
      {
        builderContext.append(" title=");
        builderContext.append("\"");
        // The title joins the field name and the value presentation and is HTML-escaped, so a user
        // name cannot break out of the attribute.
        builderContext.append(HtmlStringUtil.html(wrapper.getFieldNamePresentation() + ": " + presentation));
        builderContext.append("\"");
      }
      {
        builderContext.append(" class=");
        builderContext.append("\"attribute\"");
      }
      {
        builderContext.append(" href=");
        builderContext.append("\"javascript:void(0)\"");
      }
      builderContext.append(">");
      builderContext.append("<span");
      {
        builderContext.append(" class=");
        builderContext.append("\"");
        // The "me" class is added only when the wrapper says the value contains the logged-in
        // user.
        if (((SingleUserSelectorEditor_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).wrapper.containsLoggedUser()) {
          builderContext.append("me");
        }
        builderContext.append(" attribute-name");
        builderContext.append("\"");
      }
      builderContext.append(">");
      builderContext.append(HtmlStringUtil.html(presentation));
      builderContext.append("</span>");
      builderContext.append("<span");
      {
        builderContext.append(" class=");
        builderContext.append("\"ring-font-icon ring-font-icon_caret-down\"");
      }
      builderContext.append(">");
      builderContext.append("</span>");
      builderContext.append("</a>");
      builderContext.append("</div>");
      // Binds the wrapper's current value to the input name of "singleSelectorClientFilter". On
      // submit, the populator converts the posted parameter to an Entity and writes it back
      // through wrapper.setValue. The returned value feeds _valueId below.
      Entity value = (Entity)builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.<Entity>create(wrapper.getValue(), new ValuePopulator() {
        public void populate(BoundValue _bv, ITemplateComponentProvider builderContext) {
          BoundValue<Entity> __bv = (BoundValue<Entity>)_bv;
          wrapper.setValue(__bv.getParameterValue(Entity.class));
        }
      }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("singleSelectorClientFilter"), true), false);
      builderContext.appendIndent();
      builderContext.append("<div");
      builderContext.append(" cn=");
      builderContext.append("\"");
      // The cn attribute carries the component's reference path for the widget.
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("singleSelectorClientFilter"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=");
      builderContext.append("\"");
      // The element id is the full labeled input name, passed through checkId and HTML-escaped.
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("singleSelectorClientFilter"))));
      builderContext.append("\"");
      {
        builderContext.append(" class=");
        builderContext.append("\"combobox bind\"");
      }
      {
        builderContext.append(" _valueId=");
        builderContext.append("\"");
        // _valueId holds the string form of the current value, so the combobox can preselect it;
        // the conversion is done by TypeConverterUtil.
        builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(value)));
        builderContext.append("\"");
      }
      {
        // local="true" tells the combobox that its option list is already embedded in the page.
        builderContext.append(" local=");
        builderContext.append("\"true\"");
      }
      builderContext.append(">");
      builderContext.append("<div");
      {
        builderContext.append(" style=");
        builderContext.append("\"display: none\"");
      }
      {
        builderContext.append(" class=");
        builderContext.append("\"comboboxList\"");
      }
      builderContext.append(">");
      // The hidden comboboxList holds the option script for an empty prefix, HTML-escaped so that
      // it can sit inside the div as text.
      builderContext.append(HtmlStringUtil.html(((SingleUserSelectorEditor_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).getsingleSelectorClientFilterData("", null)));
      builderContext.append("</div>");
      builderContext.append("</div>");
      builderContext.appendNewLine();
    } else {
      // Writable but not in the local full-screen case: the same clickable link as above, followed
      // by the remote combobox further down.
      if (isWriteAccessible) {
        builderContext.append("<div");
        builderContext.append(" class=");
        builderContext.append("\"regCC\"");
        builderContext.append(" onclick=");
        builderContext.append("\"");
        builderContext.appendIndent();
        builderContext.appendIndent();
        builderContext.append("return regCC2(this, event);");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("\"");
        builderContext.append(">");
        builderContext.append("<a");
        {
          builderContext.append(" title=");
          builderContext.append("\"");
          builderContext.append(HtmlStringUtil.html(wrapper.getFieldNamePresentation() + ": " + presentation));
          builderContext.append("\"");
        }
        {
          builderContext.append(" class=");
          builderContext.append("\"attribute ");
          if (!isWriteAccessible) {
            builderContext.append("disabled");
          }
          builderContext.append("\"");
        }
        {
          builderContext.append(" href=");
          builderContext.append("\"javascript:void(0)\"");
        }
        builderContext.append(">");
        builderContext.append("<span");
        {
          builderContext.append(" class=");
          builderContext.append("\"");
          if (((SingleUserSelectorEditor_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).wrapper.containsLoggedUser()) {
            builderContext.append("me");
          }
          builderContext.append(" attribute-name");
          builderContext.append("\"");
        }
        builderContext.append(">");
        builderContext.append(HtmlStringUtil.html(presentation));
        builderContext.append("</span>");
        if (isWriteAccessible) {
          builderContext.append("<span");
          {
            builderContext.append(" class=");
            builderContext.append("\"ring-font-icon ring-font-icon_caret-down\"");
          }
          builderContext.append(">");
          builderContext.append("</span>");
        }
        builderContext.append("</a>");
        builderContext.append("</div>");
      } else {
        builderContext.append("<a");
        {
          builderContext.append(" title=");
          builderContext.append("\"");
          builderContext.append(HtmlStringUtil.html(wrapper.getFieldNamePresentation() + ": " + presentation));
          builderContext.append("\"");
        }
        {
          builderContext.append(" class=");
          builderContext.append("\"attribute ");
          if (!isWriteAccessible) {
            builderContext.append("disabled");
          }
          builderContext.append("\"");
        }
        {
          builderContext.append(" href=");
          builderContext.append("\"javascript:void(0)\"");
        }
        builderContext.append(">");
        builderContext.append("<span");
        {
          builderContext.append(" class=");
          builderContext.append("\"");
          if (((SingleUserSelectorEditor_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).wrapper.containsLoggedUser()) {
            builderContext.append("me");
          }
          builderContext.append(" attribute-name");
          builderContext.append("\"");
        }
        builderContext.append(">");
        builderContext.append(HtmlStringUtil.html(presentation));
        builderContext.append("</span>");
        if (isWriteAccessible) {
          builderContext.append("<span");
          {
            builderContext.append(" class=");
            builderContext.append("\"ring-font-icon ring-font-icon_caret-down\"");
          }
          builderContext.append(">");
          builderContext.append("</span>");
        }
        builderContext.append("</a>");
      }
      if (isWriteAccessible) {
        // Binds the value to the "singleSelector" input name, with the same write-back through
        // wrapper.setValue as the client-filtered variant.
        Entity value = (Entity)builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.<Entity>create(wrapper.getValue(), new ValuePopulator() {
          public void populate(BoundValue _bv, ITemplateComponentProvider builderContext) {
            BoundValue<Entity> __bv = (BoundValue<Entity>)_bv;
            wrapper.setValue(__bv.getParameterValue(Entity.class));
          }
        }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("singleSelector"), true), false);
        builderContext.appendIndent();
        builderContext.append("<div");
        builderContext.append(" cn=");
        builderContext.append("\"");
        builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("singleSelector"));
        builderContext.append("\"");
        HtmlComponentUtil.addTemplateParamAttributes(builderContext);
        builderContext.append(" id=");
        builderContext.append("\"");
        builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("singleSelector"))));
        builderContext.append("\"");
        {
          builderContext.append(" class=");
          builderContext.append("\"combobox bind\"");
        }
        {
          builderContext.append(" _valueId=");
          builderContext.append("\"");
          builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(value)));
          builderContext.append("\"");
        }
        // When the wrapper loads values eagerly, the first page is embedded and the combobox is
        // marked local. Otherwise the list arrives only through Load events.
        if (wrapper.eagerLoadValues()) {
          builderContext.append(" local=");
          builderContext.append("\"true\"");
        }
        builderContext.append(">");
        if (wrapper.eagerLoadValues()) {
          builderContext.append("<div");
          {
            builderContext.append(" style=");
            builderContext.append("\"display: none\"");
          }
          {
            builderContext.append(" class=");
            builderContext.append("\"comboboxList\"");
          }
          builderContext.append(">");
          // Embeds the first page, that is up to 25 users for an empty prefix and a null skip, as
          // escaped script text.
          builderContext.append(HtmlStringUtil.html(((SingleUserSelectorEditor_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).getsingleSelectorData("", null)));
          builderContext.append("</div>");
        }
        builderContext.append("</div>");
        builderContext.appendNewLine();
      }
    }
  }

  public SingleUserFieldWrapper getWrapper() {
    return this.wrapper;
  }

  /**
   * Builds the option list for the client-filtered combobox: the current user first if they are
   * among the possible values, then everyone else sorted by their visible name with login. For
   * example, possible values Carol, me and Alice give me, Alice, Carol.
   */
  public Iterable<Entity> getEagerUsers() {
    // 40 is only the initial capacity; the list grows with the number of possible values.
    List<Pair<Entity, String>> users = new ArrayList<Pair<Entity, String>>(40);
    Entity me = ((CurrentUserProvider)ServiceLocator.getBean("currentUser")).get();
    boolean containsMe = false;
    for (Entity user : Sequence.fromIterable(wrapper.getPossibleValues())) {
      // The current user is skipped here and only remembered, so they are never sorted in with the
      // others.
      if (EntityOperations.equals(user, ((CurrentUserProvider)ServiceLocator.getBean("currentUser")).get())) {
        containsMe = true;
        continue;
      }
      // Each user is paired with the string that the sort key is taken from.
      users.add(new Pair(user, UserFilterService.RenderStyle.ME_VISIBLE_NAME_LOGIN.visibleNameWithLogin(user)));
    }
    // The sort is on the rendered name string, with true passed as the ascending flag; the select
    // then drops the strings and keeps the entities.
    Iterable<Entity> sorted = ListSequence.fromList(users).sort(new ISelector<Pair<Entity, String>, Comparable<?>>() {
      public Comparable<?> select(Pair<Entity, String> it) {
        return it.getSecond();
      }
    }, true).select(new ISelector<Pair<Entity, String>, Entity>() {
      public Entity select(Pair<Entity, String> it) {
        return it.getFirst();
      }
    });
    // The current user is prepended as a singleton, and the result is materialized into a list so
    // that later size and skip calls do not re-run the query.
    return Sequence.fromIterable((containsMe ? QueryOperations.concat(QueryOperations.singleton(me), sorted) : sorted)).toListSequence();
  }

  /**
   * Emits a script that fills the client-filtered combobox with every eager user in one array.
   * prefix and skip are accepted only to match the Load handler; filtering happens in the browser.
   */
  public String getsingleSelectorClientFilterData(String prefix, Integer skip) {
    final Iterable<Entity> records = getEagerUsers();
    final boolean remote = false;
    final int step = 25;
    final Wrappers._int size = new Wrappers._int();
    final Wrappers._int to = new Wrappers._int();
    final Wrappers._int from = new Wrappers._int();
    final Wrappers._boolean exactSize = new Wrappers._boolean(false);
    // from is 0 and to equals the total size, so the loop below renders every record.
    size.value = QueryOperations.getSize(records);
    to.value = size.value;
    from.value = 0;
    String data = ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.appendIndent();
        builderContext.append("var a = [");
        boolean first = true;
        String emptyValue = wrapper.getEmptyElementText();
        // A non-empty empty-element text becomes a leading option with id "" and empty: true; it
        // lets the user clear the value, and first is set to false so that the next entry gets a
        // comma.
        if (emptyValue != null && emptyValue.length() > 0) {
          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral(emptyValue));
          builderContext.append("\", id: \"\", empty: true, styleClass: \"empty\"}");
          first = false;
        }
        // Options are labelled in the same "me, visible name, login" style that the sort used.
        final _FunctionTypes._return_P1_E0<? extends String, ? super Entity> renderer = new _FunctionTypes._return_P1_E0<String, Entity>() {
          public String invoke(Entity u) {
            return UserFilterService.RenderStyle.ME_VISIBLE_NAME_LOGIN.render(u);
          }
        };
        int count = 0;
        Iterator<Entity> iter = Sequence.fromIterable((remote ? records : QueryOperations.skip(records, from.value))).iterator();
        // the whole eager list is rendered at once
        while (iter.hasNext() && count < to.value) {
          count++;
          Entity r = iter.next();
          // Commas go between entries only, so the array literal stays valid whether or not the
          // empty option was written.
          if (!first) {
            builderContext.append(",");
          } else {
            first = false;
          }
          builderContext.append("{text: \"");
          // Both text and id pass through JsStringUtil.stringLiteral, because they are placed
          // inside double-quoted JavaScript strings.
          builderContext.append(JsStringUtil.stringLiteral(renderer.invoke(r)));
          builderContext.append("\", id: \"");
          // The option id is the entity's string form from the typeConvertManager bean; the
          // populator parses this same form back on submit.
          builderContext.append(JsStringUtil.stringLiteral(((TypeConvertManager)ServiceLocator.getBean("typeConvertManager")).toString(r)));
          builderContext.append("\", empty: false}");
        }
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
        // The client-filtered widget receives the array through a single update(a) call, with no
        // paging arguments.
        builderContext.append("cr.findGlobal(\"");
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "singleSelectorClientFilter"))));
        builderContext.append("\", []).update(a)");
        builderContext.append(";");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
      }
    }, false, this);
    return data;
  }

  /**
   * Emits one page of at most 25 users matching the prefix, with paging data for the remote
   * combobox.
   */
  public String getsingleSelectorData(String prefix, Integer skip) {
    Iterable<Entity> records = new _FunctionTypes._return_P1_E0<Iterable<Entity>, String>() {
      public Iterable<Entity> invoke(String prefix) {
        // The userFilterService bean searches the wrapper's possible values; a null prefix is
        // turned into "" before the search.
        return ((UserFilterService)ServiceLocator.getBean("userFilterService")).search(prefix, wrapper.getPossibleValues());
      }
    }.invoke((prefix == null ? "" : prefix));
    final Iterable<Entity> fRecords = records;
    final boolean remote = true;
    final int step = 25;
    final Wrappers._int size = new Wrappers._int();
    final Wrappers._int to = new Wrappers._int();
    final Wrappers._int from = new Wrappers._int();
    final Wrappers._boolean exactSize = new Wrappers._boolean(false);
    // The total is unknown before iterating, so size starts at Integer.MAX_VALUE and is corrected
    // after the page is read.
    size.value = Integer.MAX_VALUE;
    // FilterUtil derives the page end from the requested skip with a step of 25, and from is that
    // end minus the step; from is the number of records skipped.
    to.value = FilterUtil.skip(skip, size.value, step);
    from.value = FilterUtil.substract(to.value, step);
    String data = ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.appendIndent();
        builderContext.append("var a = [");
        boolean first = true;
        String emptyValue = wrapper.getEmptyElementText();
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
        Iterator<Entity> iter = Sequence.fromIterable(QueryOperations.skip(fRecords, from.value)).iterator();
        // At most step records are written, no matter how many matches remain.
        while (iter.hasNext() && count < step) {
          count++;
          Entity r = iter.next();
          if (!first) {
            builderContext.append(",");
          } else {
            first = false;
          }
          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral(renderer.invoke(r)));
          builderContext.append("\", id: \"");
          builderContext.append(JsStringUtil.stringLiteral(((TypeConvertManager)ServiceLocator.getBean("typeConvertManager")).toString(r)));
          builderContext.append("\", empty: false}");
        }
        // If more records follow, the total is still unknown and size is only set to the page end.
        // Otherwise the exact total is known: for example, with from 25 and 10 records left, size
        // and to become 35 and exactSize becomes true.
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
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "singleSelector"))));
        // The arguments passed to update are the array, size, from, to, whether size is below one
        // page, the step and exactSize. For example, from 0 with 7 matches gives update(a, 7, 0,
        // 7, true, 25, true).
        builderContext.append("\", []).update(a, ");
        builderContext.append(String.valueOf(size.value));
        builderContext.append(", ");
        builderContext.append(String.valueOf(from.value));
        builderContext.append(", ");
        builderContext.append(String.valueOf(to.value));
        builderContext.append(", ");
        builderContext.append(Boolean.toString((size.value < step)));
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
