package app.data;

/**
 * Overrides cast results back to ImageOptions so chained calls keep this type.
 */
public final class ImageOptions extends e2.g_2 {

  @Override
  public ImageOptions a(e2.a_2 requestOptions) {
    return (ImageOptions)super.a(requestOptions);
  }
  
  @Override
  public e2.a_2 b() {
    return (ImageOptions)super.b();
  }
  
  @Override
  public e2.a_2 c_3() {
    return (ImageOptions)super.c_3();
  }
  
  @Override
  public Object clone() {
    // clone returns the result of c_3 rather than calling Object.clone.
    return (ImageOptions)super.c_3();
  }
  
  @Override
  public e2.a_2 d(Class decodeClass) {
    return (ImageOptions)super.d(decodeClass);
  }
  
  @Override
  public e2.a_2 e(q1.o_2 cacheStrategy) {
    return (ImageOptions)super.e(cacheStrategy);
  }
  
  @Override
  public e2.a_2 f(x1.n_2 transformation) {
    return (ImageOptions)super.f(transformation);
  }

  @Override
  public e2.a_2 h() {
    // Sets H directly and returns this instead of delegating to the superclass.
    H = true;
    return this;
  }
 
  @Override
  public e2.a_2 i() {
    return (ImageOptions)super.i();
  }
  
  @Override
  public e2.a_2 j() {
    return (ImageOptions)super.j();
  }
  
  @Override
  public e2.a_2 k() {
    return (ImageOptions)super.k();
  }
  
  @Override
  public e2.a_2 m(int width, int height) {
    return (ImageOptions)super.m(width, height);
  }

  @Override
  public e2.a_2 n(int resourceId) {
    return (ImageOptions)super.n(resourceId);
  }
  
  @Override
  public e2.a_2 o() {
    return (ImageOptions)super.o();
  }
  
  @Override
  public e2.a_2 q(o1.j_2 strategy, x1.n_2 transformation) {
    return (ImageOptions)super.q(strategy, transformation);
  }

  @Override
  public e2.a_2 r(h2.b_2 signature) {
    return (ImageOptions)super.r(signature);
  }

  @Override
  public e2.a_2 s() {
    return (ImageOptions)super.s();
  }
  
  @Override
  public e2.a_2 u(o1.o_2 strategy) {
    // u forwards to v with true as the second argument.
    return (ImageOptions)v(strategy, true);
  }
  
  @Override
  public e2.a_2 x() {
    return (ImageOptions)super.x();
  }

}
