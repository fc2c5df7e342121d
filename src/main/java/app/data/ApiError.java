package app.data;

/**
 * The server answered with an error status. The message is the response body.
 */
public class ApiError extends Exception {

  public ApiError(String body) {
    super(body);
  }

}
