// Stand-in for the webr template runtime (jetbrains.mps.webr.runtime.templateComponent): a component of the
// server-rendered HTML UI. Made by its template's factory (looked up by template name among the *_HtmlTemplateFactory
// classes); built with buildTemplateComponent: onEnter and initEventHandlers once, then the before-render handler
// and renderTemplate into a text builder. Children are kept by reference name and reused by later builds. Widgets,
// inputs and events are named by the component's path (the reference names from the root) and the widget's name.
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import webr.framework.textBuilder.TBuilderContext;

public abstract class TemplateComponent {
  private static Map<String, ITemplateFactory> factories;

  protected _FunctionTypes._void_P1_E0<TBuilderContext> beforeRenderHandler;
  private final TemplateComponent parent;
  private final String templateName;
  private String refName;
  private Map<String, Object> templateParameters;
  private final Map<String, TemplateComponent> children = new LinkedHashMap<>();
  private final List<TemplateEventHandler> eventHandlers = new ArrayList<>();
  final Map<String, BoundValue<?>> boundValues = new LinkedHashMap<>();
  private final List<Object> commandResponses = new ArrayList<>();
  private boolean entered;

  public TemplateComponent(TemplateActionController controller, TemplateComponent parent, String templateName) {
    this(controller, parent, templateName, newParamsMap());
  }

  public TemplateComponent(TemplateActionController controller, TemplateComponent parent, String templateName, Map<String, Object> templateParameters) {
    this.parent = parent;
    this.templateName = templateName;
    this.templateParameters = templateParameters != null ? templateParameters : newParamsMap();
  }

  protected void onEnter() {
  }

  protected void initEventHandlers() {
  }

  protected void initTemplateProperties() {
  }

  protected void doBuildComponentTree(Map<String, Object> rootMap, TBuilderContext builderContext) {
  }

  protected abstract void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext);

  private void enter() {
    if (!entered) {
      entered = true;
      onEnter();
      initEventHandlers();
    }
  }

  public static Map<String, Object> newParamsMap() {
    return new HashMap<>();
  }

  /** Builds the component into the text: its data (onEnter), its handlers, then its HTML. */
  public static void buildTemplateComponent(TemplateComponent component, TBuilderContext builderContext) {
    builderContext.pushComponent(component);
    try {
      component.enter();
      component.initTemplateProperties();
      if (component.beforeRenderHandler != null) {
        component.beforeRenderHandler.invoke(builderContext);
      }
      component.renderTemplate(component.templateParameters, builderContext);
    } finally {
      builderContext.popComponent();
    }
  }

  /** Builds the component and its children without output. */
  public static void buildComponentTree(TemplateComponent component, TBuilderContext builderContext) {
    builderContext.pushComponent(component);
    try {
      component.enter();
      component.doBuildComponentTree(component.templateParameters, builderContext);
    } finally {
      builderContext.popComponent();
    }
  }

  /** The factory of each template, by template name (the class name less "_HtmlTemplateFactory"). */
  public static synchronized Map<String, ITemplateFactory> getFactories() {
    if (factories == null) {
      factories = new HashMap<>();
      ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
      scanner.addIncludeFilter(new AssignableTypeFilter(ITemplateFactory.class));
      for (BeanDefinition definition : scanner.findCandidateComponents("jetbrains")) {
        try {
          Class<?> c = Class.forName(definition.getBeanClassName());
          factories.put(c.getSimpleName().replace("_HtmlTemplateFactory", ""), (ITemplateFactory) c.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return factories;
  }

  private static ITemplateFactory factory(String templateName) {
    ITemplateFactory factory = getFactories().get(templateName);
    if (factory == null) {
      throw new IllegalArgumentException("No template " + templateName);
    }
    return factory;
  }

  public static TemplateComponent create(String templateName) {
    return factory(templateName).create();
  }

  public static TemplateComponent create(String templateName, TemplateComponent parent, String refName, Map<String, Object> params) {
    TemplateComponent component = factory(templateName).create(parent, templateName, params);
    component.setRefName(refName);
    return component;
  }

  public static Widget getWidget(TemplateComponent component, String name) {
    return component.getWidget(name);
  }

  public static Map<String, TemplateComponent> getChildrenTemplateComponents(TemplateComponent component) {
    return component.children;
  }

  public static TemplateComponent getChildTemplateComponent(TemplateComponent component, String name) {
    return component.children.get(name);
  }

  public Map<String, Object> getTemplateParameters() {
    return templateParameters;
  }

  public void setTemplateParameters(Map<String, Object> templateParameters) {
    this.templateParameters = templateParameters;
  }

  public String getTemplateName() {
    return templateName;
  }

  public void setRefName(String refName) {
    this.refName = refName;
  }

  public TemplateComponent getParentTemplateComponent() {
    return parent;
  }

  public void addChildTemplateComponent(String name, TemplateComponent child) {
    children.put(child.refName != null ? child.refName : name, child);
  }

  /** The prefix of the names of the component's widgets: the reference names from the root, each followed by ".". */
  public String getPath() {
    return parent == null ? "" : parent.getPath() + (refName != null ? refName : templateName) + ".";
  }

  public String getFullLabeledInputName(String name) {
    return getPath() + name;
  }

  public String getRefPath(String name) {
    return getPath() + name;
  }

  public String getEventPath(String name) {
    return getPath() + name;
  }

  public Widget getWidget(String name) {
    return new Widget(this, name);
  }

  public void setRefreshElementId(String id) {
  }

  /** Whether the component was rendered as a hidden placeholder: never, every component shows its content. */
  public boolean tryRenderHidden(Map<String, Object> rootMap, TBuilderContext builderContext, String id) {
    return false;
  }

  public void addEventHandler(TemplateEventHandler handler) {
    eventHandlers.add(handler);
  }

  /** Handles the event in this component or a child: every enabled handler of that name runs, in order. */
  public boolean handleEvent(String eventName) {
    boolean handled = false;
    for (TemplateEventHandler handler : new ArrayList<>(eventHandlers)) {
      if (handler.getEventName().equals(eventName) && handler.isEnabled()) {
        handler.handle();
        handled = true;
      }
    }
    if (handled) {
      return true;
    }
    for (TemplateComponent child : new ArrayList<>(children.values())) {
      if (child.handleEvent(eventName)) {
        return true;
      }
    }
    return false;
  }

  /** Registers a form input under its posted name; gives the value to show. */
  @SuppressWarnings("unchecked")
  public <T> T registerInputValue(Object value, String name, boolean multiple) {
    if (value instanceof BoundValue) {
      BoundValue<?> bound = (BoundValue<?>) value;
      bound.setName(name);
      boundValues.put(name, bound);
      return (T) bound.getValue();
    }
    return (T) ((InputValue) value).getValue();
  }

  /** Hands the posted values to the populators of the inputs registered in this component and its children. */
  public void populateInputs(Map<String, List<String>> form) {
    for (BoundValue<?> bound : new ArrayList<>(boundValues.values())) {
      if (form.containsKey(bound.getName())) {
        bound.populate(this);
      }
    }
    for (TemplateComponent child : new ArrayList<>(children.values())) {
      child.populateInputs(form);
    }
  }

  /** Responses (commands for the page) go to the root component. */
  public void addCommandResponse(Object response) {
    if (parent != null) {
      parent.addCommandResponse(response);
    } else {
      commandResponses.add(response);
    }
  }

  public List<Object> getCommandResponses() {
    return commandResponses;
  }
}
