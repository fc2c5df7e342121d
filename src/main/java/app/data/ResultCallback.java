/*
 * Receives an ApiTask result: parsed response, exception object, or null.
 */
package app.data;

public interface ResultCallback {

  void onResult(Object result);
  
}
