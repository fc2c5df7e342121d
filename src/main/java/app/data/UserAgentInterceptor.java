/*
 * Adds a User-Agent header to every outgoing request, built once from the package name, its
 * version name and device details, then reused.
 */
package app.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class UserAgentInterceptor implements Interceptor {

  public String userAgent;
  public final Context context;
  
  public UserAgentInterceptor(Context context) {
    this.context = context;
  }
  
  @Override 
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();
    Request.Builder newRequest = request.newBuilder();
    String userAgent = this.userAgent;
    // Built on the first request and cached in the field; concurrent first calls each build the
    // same string.
    if (userAgent == null) {
      String appVersion;
      try {
        appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException exc) {
        // Rethrown unchecked because intercept declares only IOException.
        throw new RuntimeException(exc);
      }
      // Gives package/versionName (Linux; U; Android release; locale; manufacturer; model;
      // device).
      userAgent = new StringBuilder()
          .append(context.getPackageName()).append("/").append(appVersion)
          .append(" (Linux; U; Android ").append(Build.VERSION.RELEASE)
          .append("; ").append(Locale.getDefault())
          .append("; ").append(Build.MANUFACTURER)
          .append("; ").append(Build.MODEL)
          .append("; ").append(Build.DEVICE).append(")")
          .toString();
      this.userAgent = userAgent;
    }
    // header() replaces any User-Agent already on the request.
    newRequest.header("User-Agent", userAgent);
    return chain.proceed(newRequest.build());
  }
  
}
