package app.data;

import app.ui.FileDownloadTask;

import k9.f0_2;
import k9.g0_2;
import k9.y_2;

public final class CachingInterceptor implements y_2 {
  
  public final FileDownloadTask cache;

  public CachingInterceptor(FileDownloadTask cache) {
    this.cache = cache;
  }

  @Override
  public g0_2 a(p9.f_2 chain) {
    // Gets the original response, then swaps its body for a ProgressBody so reading it reports
    // progress to the cache task.
    g0_2 originalResponse = chain.b(chain.e);
    f0_2 newResponseBuilder = new f0_2(originalResponse);
    newResponseBuilder.g = new ProgressBody(originalResponse.u, cache);
    return newResponseBuilder.a();
  }
}
