/*
 * Checked exception carrying a message, with a SecurityException as cause.
 */
package app.data;

public final class SessionException extends Exception {

  public SessionException(String msg, SecurityException exc) {
    super(msg, exc);
  }

}
