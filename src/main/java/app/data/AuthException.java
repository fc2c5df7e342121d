package app.data;

/**
 * 401: the session is missing or the details were not recognised. The message is the response
 * body.
 */
public final class AuthException extends ApiError {

  public AuthException(String body) {
    super(body);
  }

}
