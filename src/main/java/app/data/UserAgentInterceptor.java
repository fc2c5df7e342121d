package app.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.widget.w_2;

import java.util.Locale;

import k9.d0_2;
import k9.g0_2;
import k9.y_2;

public final class UserAgentInterceptor implements y_2 {

  public String userAgent;
  public final Context context;
  
  public UserAgentInterceptor(Context context) {
    this.context = context;
  }
  
  @Override 
  public g0_2 a(p9.f_2 chain) {
    w_2 request = chain.e;
    d0_2 newRequest = new d0_2(request);
    Context context = this.context;
    String userAgent = this.userAgent;
    // Built on the first request and cached in the field; later requests reuse it.
    if (userAgent == null) {
      String appVersion;
      try {
        appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException exc) {
        // Not finding the app's own package is treated as fatal.
        throw new RuntimeException(exc);
      }
      // Format: package/version (Linux; U; Android release; locale; manufacturer; model; device),
      // with the locale written like en_US.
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
    // Sets User-Agent on the copied request before passing it down the chain.
    newRequest.c("User-Agent", userAgent);
    return chain.b(newRequest.b());
  }
  
}
