// Stand-in for the webr REST provider's exceptions (jetbrains.mps.webr.rpc.rest.provider.exception): 403 of the
// old REST resources, with the reason as the message.
package jetbrains.mps.webr.rpc.rest.provider.exception;

public class ForbiddenException extends javax.ws.rs.ForbiddenException {
  public ForbiddenException(String message) {
    super(message);
  }
}
