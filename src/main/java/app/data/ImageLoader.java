package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.PrefsStore;

import org.galtafen.app.GaltafenApp;

public abstract class ImageLoader {

  /**
   * Changes once every seven days: epoch millis divided by 604,800,000. All images loaded in the
   * same week share this signature.
   */
  public static final String cacheKey = String.valueOf(System.currentTimeMillis() / (7 * 24 * 60 * 60 * 1000));
  public static String previousCacheKey;
  public static boolean roundedCacheReady;
  
  public static ImageRequest loadImage(Context context, ImageManager manager, String url, int placeholderId) {
    // Once per process, remembers the key from the previous run and stores the current one.
    if (!roundedCacheReady) {
      PrefsStore prefsStore = ((GaltafenApp)context.getApplicationContext()).prefsStore;
      String lastKey = null;
      try {
        lastKey = ((SharedPreferences) prefsStore.prefs).getString("lastRoundedPicCache", null);
      } catch (ClassCastException exc) {
      }
      previousCacheKey = lastKey;
      SharedPreferences.Editor editor = ((SharedPreferences) prefsStore.prefs).edit();
      editor.putString("lastRoundedPicCache", cacheKey);
      editor.apply();
      roundedCacheReady = true;
    }
    ImageRequest base = (ImageRequest) manager.drawableRequest().F(url);
    ImageRequest req =
        ((ImageRequest) base.w(new x1.j_2()))
        .e(q1.p_2.a)
        .r(new h2.b_2(cacheKey))
        .n(placeholderId);
    // After a week rollover, the copy cached under last week's key is passed to J as the thumb
    // request while the new one loads.
    if (previousCacheKey != null && !cacheKey.equals(previousCacheKey)) {
      ImageRequest thumbBase = (ImageRequest) manager.drawableRequest().F(url);
      ImageRequest thumb = ((ImageRequest) thumbBase.w(new x1.j_2()))
          .e(q1.p_2.a)
          .r(new h2.b_2(previousCacheKey));
      return (ImageRequest)req.J(thumb);
    }
    return req;
  }
  
}
