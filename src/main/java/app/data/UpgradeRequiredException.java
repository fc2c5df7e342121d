package app.data;

/**
 * 426: the server no longer accepts this version of the app. The message is the response body.
 */
public final class UpgradeRequiredException extends Exception {

  public UpgradeRequiredException(String body) {
    super(body);
  }

}
