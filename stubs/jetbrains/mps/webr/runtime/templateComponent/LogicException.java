// Stand-in for the webr runtime's exceptions (jetbrains.mps.webr.runtime.templateComponent): an error of the
// business logic whose message is shown to the user.
package jetbrains.mps.webr.runtime.templateComponent;

public class LogicException extends RuntimeException {
  public LogicException(String message) {
    super(message);
  }

  public LogicException(String message, Throwable cause) {
    super(message, cause);
  }
}
