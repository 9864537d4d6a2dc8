// Stand-in for the webr template runtime (jetbrains.mps.webr.runtime.templateComponent): a form input's shown value
// that nothing writes back (the handlers read the posted value themselves).
package jetbrains.mps.webr.runtime.templateComponent;

public class InputValue {
  private final Object value;

  public InputValue(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }
}
