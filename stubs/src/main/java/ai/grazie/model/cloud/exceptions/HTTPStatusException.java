// Stand-in for the cloud client's error for a refused request, by HTTP status.
package ai.grazie.model.cloud.exceptions;

public class HTTPStatusException extends RuntimeException {
  private final int status;

  public HTTPStatusException(int status, String message) {
    super(message);
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

  /** The request was refused because the user is not signed in or not entitled to the service. */
  public static class AccessProhibited extends HTTPStatusException {
    public AccessProhibited(String message) {
      super(403, message);
    }
  }
}
