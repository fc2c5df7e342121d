/*
 * Glide request manager whose builders are ImageRequest and whose default options are
 * ImageOptions, so the typed chaining in ImageLoader works.
 */
package app.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class ImageManager extends RequestManager {

  @Override
  public RequestBuilder as(Class resourceClass) {
    // Every builder created here is an ImageRequest; the casts in drawableRequest and asBitmap
    // depend on that.
    return new ImageRequest(glide, this, resourceClass, context);
  }

  @Override
  protected void setRequestOptions(RequestOptions defaultOptions) {
    // Options of another class are copied into a new ImageOptions so later option calls return the
    // subclass.
    super.setRequestOptions((defaultOptions instanceof ImageOptions) ?
      defaultOptions : new ImageOptions().apply(defaultOptions));
  }

  @Override
  public ImageRequest asBitmap() {
    // The base builds through as(), so the cast holds.
    return (ImageRequest)super.asBitmap();
  }
  
  public RequestBuilder drawableRequest() {
    return (ImageRequest)as(Drawable.class);
  }

  public ImageManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }
  
}
