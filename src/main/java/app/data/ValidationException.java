package app.data;

/**
 * 400 or 422: the server rejected the request's fields. The message is the response body, a
 * ValidationFailure in JSON.
 */
public final class ValidationException extends ApiError {

  public ValidationException(String body) {
    super(body);
  }

}
