// Stand-in for the webr template runtime (jetbrains.mps.webr.runtime.templateComponent): the handler of one event
// of a component (a widget's event name or a method-call path), enabled when its condition holds.
package jetbrains.mps.webr.runtime.templateComponent;

import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;

public class TemplateEventHandler {
  private final String eventName;
  private final _FunctionTypes._void_P0_E0 action;
  private final _FunctionTypes._return_P0_E0<Boolean> condition;

  public TemplateEventHandler(String eventName) {
    this(eventName, null, null);
  }

  public TemplateEventHandler(String eventName, _FunctionTypes._void_P0_E0 action) {
    this(eventName, action, null);
  }

  public TemplateEventHandler(String eventName, _FunctionTypes._void_P0_E0 action, _FunctionTypes._return_P0_E0<Boolean> condition) {
    this.eventName = eventName;
    this.action = action;
    this.condition = condition;
  }

  public String getEventName() {
    return eventName;
  }

  public boolean isEnabled() {
    return condition == null || Boolean.TRUE.equals(condition.invoke());
  }

  public void handle() {
    action.invoke();
  }
}
