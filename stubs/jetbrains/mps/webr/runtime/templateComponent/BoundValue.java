// Stand-in for the webr template runtime (jetbrains.mps.webr.runtime.templateComponent): a form input's value with
// the populator that writes the posted value back; the posted value is read from the request by the input's name.
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.ArrayList;
import java.util.List;
import webr.framework.controller.ControllerOperations;

public class BoundValue<T> {
  private final T value;
  private final ValuePopulator populator;
  private String name;

  private BoundValue(T value, ValuePopulator populator) {
    this.value = value;
    this.populator = populator;
  }

  public static <T> BoundValue<T> create(T value, ValuePopulator populator) {
    return new BoundValue<>(value, populator);
  }

  public T getValue() {
    return value;
  }

  String getName() {
    return name;
  }

  void setName(String name) {
    this.name = name;
  }

  void populate(final TemplateComponent owner) {
    populator.populate(this, () -> owner);
  }

  public <C> C getParameterValue(Class<C> type) {
    return ControllerOperations.getEventParameter(name, type);
  }

  public <C> List<C> getParameterValues(Class<C> type) {
    List<C> values = new ArrayList<>();
    for (String text : ControllerOperations.getParameters(name)) {
      C v = ControllerOperations.convert(text, type);
      if (v != null) {
        values.add(v);
      }
    }
    return values;
  }
}
