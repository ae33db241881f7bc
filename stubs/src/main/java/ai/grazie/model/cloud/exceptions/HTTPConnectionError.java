// Stand-in for the cloud client's error thrown when the cloud service cannot be reached.
package ai.grazie.model.cloud.exceptions;

public class HTTPConnectionError extends RuntimeException {
  public HTTPConnectionError(String message) {
    super(message);
  }

  public HTTPConnectionError(String message, Throwable cause) {
    super(message, cause);
  }
}
