// Stand-in for the webr REST provider's exceptions (jetbrains.mps.webr.rpc.rest.provider.exception): 400 of the
// old REST resources, with the reason as the message.
package jetbrains.mps.webr.rpc.rest.provider.exception;

public class BadRequestException extends javax.ws.rs.BadRequestException {
  public BadRequestException(String message) {
    super(message);
  }
}
