/*
 * RequestOptions subclass whose overrides only narrow the return type to ImageOptions, so chained
 * calls on ImageManager's default options keep the subclass. Each cast holds because the base
 * methods return the same object or a copy of it, and clone keeps the runtime class.
 */
package app.data;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class ImageOptions extends RequestOptions {

  @Override
  public ImageOptions apply(BaseRequestOptions requestOptions) {
    // Merges the given options into these; with autoClone on, the base works on a copy instead.
    return (ImageOptions)super.apply(requestOptions);
  }
  
  @Override
  public ImageOptions autoClone() {
    // Locks the options and makes later changes apply to clones instead of this object.
    return (ImageOptions)super.autoClone();
  }
  
  @Override
  public ImageOptions clone() {
    // Copy with the same runtime class, which the other casts depend on when autoClone is on.
    return (ImageOptions)super.clone();
  }
  
  @Override
  public ImageOptions decode(Class decodeClass) {
    return (ImageOptions)super.decode(decodeClass);
  }
  
  @Override
  public ImageOptions diskCacheStrategy(DiskCacheStrategy cacheStrategy) {
    return (ImageOptions)super.diskCacheStrategy(cacheStrategy);
  }
  
  @Override
  public ImageOptions downsample(DownsampleStrategy strategy) {
    return (ImageOptions)super.downsample(strategy);
  }

  @Override
  public ImageOptions lock() {
    // After locking, changing these options throws unless autoClone was set.
    return (ImageOptions)super.lock();
  }
 
  @Override
  public ImageOptions optionalCenterCrop() {
    return (ImageOptions)super.optionalCenterCrop();
  }
  
  @Override
  public ImageOptions optionalCenterInside() {
    return (ImageOptions)super.optionalCenterInside();
  }
  
  @Override
  public ImageOptions optionalFitCenter() {
    return (ImageOptions)super.optionalFitCenter();
  }
  
  @Override
  public ImageOptions override(int width, int height) {
    return (ImageOptions)super.override(width, height);
  }

  @Override
  public ImageOptions placeholder(int resourceId) {
    return (ImageOptions)super.placeholder(resourceId);
  }
  
  @Override
  public ImageOptions centerCrop() {
    return (ImageOptions)super.centerCrop();
  }
  
  @Override
  public ImageOptions set(Option option, Object value) {
    return (ImageOptions)super.set(option, value);
  }

  @Override
  public ImageOptions signature(Key signature) {
    return (ImageOptions)super.signature(signature);
  }

  @Override
  public ImageOptions centerInside() {
    return (ImageOptions)super.centerInside();
  }
  
  @Override
  public ImageOptions transform(Transformation transformation) {
    // Replaces any earlier bitmap transformation with this one.
    return (ImageOptions)super.transform(transformation);
  }
  
  @Override
  public ImageOptions fitCenter() {
    return (ImageOptions)super.fitCenter();
  }

}
