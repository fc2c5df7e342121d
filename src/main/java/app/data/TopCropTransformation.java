package app.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public final class TopCropTransformation extends BitmapTransformation {

  /**
   * These bytes are written to the digest by updateDiskCacheKey; changing the string changes that digest.
   */
  public static final byte[] ID_BYTES = "org.galtafen.web.TopCropFillTransformation".getBytes(Key.CHARSET);

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(ID_BYTES);
  }

  /**
   * All instances transform alike, so they are equal: Glide compares transformations when it looks
   * for an image in its memory cache.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof TopCropTransformation;
  }

  @Override
  public int hashCode() {
    return java.util.Arrays.hashCode(ID_BYTES);
  }

  @Override
  public Bitmap transform(BitmapPool pool, Bitmap source, int width, int height) {
    int sourceWidth = source.getWidth();
    int sourceHeight = source.getHeight();

    // Returns the source bitmap itself when it already has the target size.
    if (sourceWidth == width && sourceHeight == height) {
      return source;
    }

    Matrix m = new Matrix();
    final float scale;
    final float dy;
    final float dx;
    // A source wider in aspect is scaled to the target height and centred horizontally. Otherwise
    // it is scaled to the width and kept flush with the top, cropping the bottom. Example: 200x100
    // into 100x100 gives scale 1.0 and dx -50.
    if (sourceWidth * height > sourceHeight * width) {
      scale = (float) height / (float) sourceHeight;
      dx = (width - sourceWidth * scale) * 0.5f;
      dy = 0;
    } else {
      scale = (float) width / (float) sourceWidth;
      dx = 0;
      // Anchored at the top, so no vertical offset
      dy = 0;
    }

    m.setScale(scale, scale);
    // Offsets are rounded to whole pixels by adding 0.5 and truncating, so -50 becomes -49.
    m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

    final Bitmap.Config sourceConfig = source.getConfig();
    // Bitmap.getConfig can return null; ARGB_8888 is used then.
    final Bitmap.Config config = sourceConfig != null ? sourceConfig : Bitmap.Config.ARGB_8888;
    final Bitmap result = pool.get(width, height, config);

    result.setHasAlpha(source.hasAlpha());

    Canvas canvas = new Canvas(result);
    canvas.drawBitmap(source, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
    canvas.setBitmap(null);
    return result;
  }

}
