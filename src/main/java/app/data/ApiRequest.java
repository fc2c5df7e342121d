/*
 * Describes one API call: a URI, an optional body and the type Gson parses the reply into. ApiTask
 * posts a non-null body as JSON and otherwise sends a GET, and it uses responseClass over
 * responseType when both are set. shouldCache defaults to true and also decides whether ApiTask
 * shows error dialogs.
 */
package app.data;

import android.net.Uri;

import java.lang.reflect.Type;

import org.galtafen.app.GaltafenApp;

public final class ApiRequest {

  public final Uri uri;
  public Class responseClass;
  public Type responseType;
  public Object body;
  public boolean shouldCache = true;

  public ApiRequest(Uri uri, Class responseClass, Object body) {
    this.uri = uri;
    this.responseClass = responseClass;
    this.body = body;
  }

  public ApiRequest(Uri uri, Type responseType) {
    this.uri = uri;
    this.responseType = responseType;
  }

  public ApiRequest(Uri uri, Class responseClass) {
    this.uri = uri;
    this.responseClass = responseClass;
  }

  public String serializeBody() {
    if (body == null) {
      return null;
    }
    return GaltafenApp.gson.toJson(body);
  }
  
}
