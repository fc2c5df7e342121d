package app.data;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public final class ImageManager extends RequestManager {

  @Override
  public RequestBuilder i(Class resourceClass) {
    // Every builder created here is an ImageRequest; the casts in drawableRequest and j depend on
    // that.
    return new ImageRequest(o, this, resourceClass, p);
  }

  @Override
  public void q(e2.g_2 defaultOptions) {
    // Default options are always stored as ImageOptions; any other value is wrapped by applying it
    // to a new ImageOptions.
    super.q((defaultOptions instanceof ImageOptions) ?
      defaultOptions : new ImageOptions().a(defaultOptions));
  }

  @Override
  public ImageRequest j() {
    return (ImageRequest)super.j();
  }
  
  public RequestBuilder drawableRequest() {
    return (ImageRequest)i(Drawable.class);
  }

  protected ImageManager() {
    super(null, null, null, null);
  }
  
}
