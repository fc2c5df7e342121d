package app.data;

/**
 * The server could not be reached, or the connection failed before the answer was read.
 */
public final class ConnectionException extends Exception {

  public ConnectionException(String message, Throwable cause) {
    super(message, cause);
  }

}
