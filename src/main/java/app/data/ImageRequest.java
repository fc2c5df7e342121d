package app.data;

import app.ui.ImageLoadListener;

import com.bumptech.glide.RequestBuilder;

/**
 * Each override returns the superclass result cast to ImageRequest. Chained calls in ImageLoader
 * rely on every builder step staying an ImageRequest.
 */
public final class ImageRequest extends RequestBuilder {

  @Override
  public RequestBuilder B_2() {
    return (ImageRequest)super.B_2();
  }

  @Override
  public RequestBuilder F(String string) {
    // F and G both delegate to H, with a String or an m1.a_2 argument.
    return (ImageRequest)H(string);
  }

  @Override
  public RequestBuilder G(m1.a_2 url) {
    return (ImageRequest)H(url);
  }
  
  @Override
  public RequestBuilder J(ImageRequest thumbRequest) {
    return (ImageRequest)super.J(thumbRequest);
  }

  @Override
  public ImageRequest a(e2.a_2 options) {
    return (ImageRequest)super.a(options);
  }

  @Override
  public ImageRequest e(q1.o_2 strategy) {
    return (ImageRequest)super.e(strategy);
  }

  @Override
  public ImageRequest E(ImageLoadListener listener) {
    return (ImageRequest)super.E(listener);
  } 
  
  @Override
  public ImageRequest n(int resourceId) {
    return (ImageRequest)super.n(resourceId);
  }

  @Override
  public ImageRequest r(h2.b_2 signature) {
    return (ImageRequest)super.r(signature);
  }

  @Override
  public ImageRequest K(com.bumptech.glide.a_2 transitionOptions) {
    return (ImageRequest)super.K(transitionOptions);
  }
  
  @Override
  public e2.a_2 c_3() {
    // c_3 and clone both go through B_2 rather than Object.clone.
    return (ImageRequest)super.B_2();
  }
  
  @Override
  public Object clone() {
    return (ImageRequest)super.B_2();
  }
  
  @Override
  public e2.a_2 d(Class decodeClass) {
    return (ImageRequest)super.d(decodeClass);
  }
  
  @Override
  public e2.a_2 f(x1.n_2 transformation) {
    return (ImageRequest)super.f(transformation);
  }

  @Override
  public e2.a_2 h() {
    // Sets H directly and returns this without calling the superclass.
    H = true;
    return this;
  }
  
  @Override
  public e2.a_2 i() {
    return (ImageRequest)super.i();
  }
  
  @Override
  public e2.a_2 j() {
    return (ImageRequest)super.j();
  }
  
  @Override
  public e2.a_2 k() {
    return (ImageRequest)super.k();
  }
  
  @Override
  public e2.a_2 m(int width, int height) {
    return (ImageRequest)super.m(width, height);
  }
  
  @Override
  public e2.a_2 o() {
    return (ImageRequest)super.o();
  }
  
  @Override
  public e2.a_2 q(o1.j_2 strategy, x1.n_2 transform) {
    return (ImageRequest)super.q(strategy, transform);
  }

  @Override
  public e2.a_2 s() {
    return (ImageRequest)super.s();
  }

  @Override
  public e2.a_2 u(o1.o_2 strategy) {
    return (ImageRequest)v(strategy, true);
  }
  
  @Override
  public e2.a_2 x() {
    return (ImageRequest)super.x();
  }

  @Override
  public RequestBuilder y(e2.f_2 target) {
    return (ImageRequest)super.y(target);
  }

  protected ImageRequest() {
    super(null, null, null, null);
  }
  
}
