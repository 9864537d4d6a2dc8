// Stand-in for the webr template runtime (jetbrains.mps.webr.runtime.templateComponent): a named element of a
// component; its id is the component's path and its name, its events are "<id>:<event>".
package jetbrains.mps.webr.runtime.templateComponent;

public class Widget {
  private final TemplateComponent component;
  private final String name;

  public Widget(TemplateComponent component, String name) {
    this.component = component;
    this.name = name;
  }

  public String getWidgetId() {
    return component.getFullLabeledInputName(name);
  }

  public String getEventName(String event) {
    return getWidgetId() + ":" + event;
  }

  public static String getWidgetId(Widget widget) {
    return widget.getWidgetId();
  }

  public static void addCommandResponseSafe(Widget widget, Object response) {
    widget.component.addCommandResponse(response);
  }

  public static void addCommandResponseSafe(TemplateComponent component, Object response) {
    if (component != null) {
      component.addCommandResponse(response);
    }
  }
}
