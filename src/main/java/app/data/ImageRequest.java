/*
 * Glide RequestBuilder whose overrides only narrow each return type to ImageRequest, so chains
 * such as load, transform, diskCacheStrategy, signature and placeholder in ImageLoader stay typed
 * without a cast at every step. Each cast holds because the base returns this builder or a copy of
 * it, and ImageManager.as creates builders of this class.
 */
package app.data;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public final class ImageRequest extends RequestBuilder {

  @Override
  public ImageRequest clone() {
    // Copies the builder so one base request can be varied without changing the original.
    return (ImageRequest)super.clone();
  }

  @Override
  public ImageRequest load(String string) {
    // Both loads hand the model to the superclass, which keeps it for the request.
    return (ImageRequest)super.load(string);
  }

  @Override
  public ImageRequest load(Object model) {
    return (ImageRequest)super.load(model);
  }
  
  @Override
  public ImageRequest thumbnail(RequestBuilder thumbRequest) {
    // The thumbnail request loads alongside this one and is shown until this one's result is
    // ready, as ImageLoader does with last week's cache key.
    return (ImageRequest)super.thumbnail(thumbRequest);
  }

  @Override
  public ImageRequest apply(BaseRequestOptions options) {
    // Merges the given request options into the builder's own.
    return (ImageRequest)super.apply(options);
  }

  @Override
  public ImageRequest diskCacheStrategy(DiskCacheStrategy strategy) {
    return (ImageRequest)super.diskCacheStrategy(strategy);
  }

  @Override
  public ImageRequest listener(RequestListener listener) {
    // Replaces any listeners set earlier; addListener keeps them and appends.
    return (ImageRequest)super.listener(listener);
  } 
  
  @Override
  public ImageRequest placeholder(int resourceId) {
    return (ImageRequest)super.placeholder(resourceId);
  }

  @Override
  public ImageRequest signature(Key signature) {
    // Part of the cache key, so a different signature misses entries stored under the old one.
    return (ImageRequest)super.signature(signature);
  }

  @Override
  public ImageRequest transition(TransitionOptions transitionOptions) {
    return (ImageRequest)super.transition(transitionOptions);
  }
  
  @Override
  public ImageRequest decode(Class decodeClass) {
    return (ImageRequest)super.decode(decodeClass);
  }
  
  @Override
  public ImageRequest downsample(DownsampleStrategy strategy) {
    return (ImageRequest)super.downsample(strategy);
  }

  @Override
  public ImageRequest lock() {
    // After locking, further option changes throw unless autoClone is on.
    return (ImageRequest)super.lock();
  }
  
  @Override
  public ImageRequest optionalCenterCrop() {
    return (ImageRequest)super.optionalCenterCrop();
  }
  
  @Override
  public ImageRequest optionalCenterInside() {
    return (ImageRequest)super.optionalCenterInside();
  }
  
  @Override
  public ImageRequest optionalFitCenter() {
    return (ImageRequest)super.optionalFitCenter();
  }
  
  @Override
  public ImageRequest override(int width, int height) {
    return (ImageRequest)super.override(width, height);
  }
  
  @Override
  public ImageRequest centerCrop() {
    return (ImageRequest)super.centerCrop();
  }
  
  @Override
  public ImageRequest set(Option option, Object value) {
    return (ImageRequest)super.set(option, value);
  }

  @Override
  public ImageRequest centerInside() {
    return (ImageRequest)super.centerInside();
  }

  @Override
  public ImageRequest transform(Transformation transformation) {
    // Applies the transformation to the decoded bitmap, e.g. CircleCrop in ImageLoader.
    return (ImageRequest)super.transform(transformation);
  }
  
  @Override
  public ImageRequest fitCenter() {
    return (ImageRequest)super.fitCenter();
  }

  @Override
  public ImageRequest addListener(RequestListener listener) {
    return (ImageRequest)super.addListener(listener);
  }

  public ImageRequest(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
    // The transcode class decides what the request yields, e.g. Drawable from
    // ImageManager.drawableRequest.
    super(glide, requestManager, transcodeClass, context);
  }
  
}
