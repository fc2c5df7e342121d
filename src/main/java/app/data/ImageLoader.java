/*
 * Builds a circle-cropped image request whose cache signature changes every week, so cached images
 * are fetched again weekly. The week key is fixed when the class loads: current millis divided by
 * one week's millis, e.g. 1,300,000,000 ms gives key "2". On the first call in a process, the key
 * last saved in preferences becomes previousCacheKey and the current key is saved in its place.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import prefs.PrefsStore;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;

import org.galtafen.app.GaltafenApp;

public abstract class ImageLoader {

  public static final String cacheKey = String.valueOf(System.currentTimeMillis() / DateUtils.WEEK_IN_MILLIS);
  public static String previousCacheKey;
  public static boolean roundedCacheReady;
  
  public static ImageRequest loadImage(Context context, ImageManager manager, String url, int placeholderId) {
    // Runs once per process; later calls reuse previousCacheKey.
    if (!roundedCacheReady) {
      PrefsStore prefsStore = ((GaltafenApp)context.getApplicationContext()).prefsStore;
      String lastKey = null;
      try {
        lastKey = prefsStore.prefs.getString("lastRoundedPicCache", null);
      } catch (ClassCastException exc) {
      }
      previousCacheKey = lastKey;
      SharedPreferences.Editor editor = prefsStore.prefs.edit();
      editor.putString("lastRoundedPicCache", cacheKey);
      editor.apply();
      roundedCacheReady = true;
    }
    // Each call builds a fresh request; the placeholder shows until an image is ready.
    ImageRequest base = (ImageRequest) manager.drawableRequest().load(url);
    ImageRequest req =
        base.transform(new CircleCrop())
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .signature(new ObjectKey(cacheKey))
        .placeholder(placeholderId);
    // After a week rollover, the copy cached under last week's key is the thumbnail
    // request while the new one loads.
    if (previousCacheKey != null && !cacheKey.equals(previousCacheKey)) {
      ImageRequest thumbBase = (ImageRequest) manager.drawableRequest().load(url);
      ImageRequest thumb = thumbBase.transform(new CircleCrop())
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .signature(new ObjectKey(previousCacheKey));
      return req.thumbnail(thumb);
    }
    return req;
  }
  
}
