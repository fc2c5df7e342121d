package app.data;

import app.ui.FileDownloadTask;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class CachingInterceptor implements Interceptor {
  
  public final FileDownloadTask cache;

  public CachingInterceptor(FileDownloadTask cache) {
    this.cache = cache;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    // Gets the original response, then swaps its body for a ProgressBody so reading it reports
    // progress to the cache task.
    Response originalResponse = chain.proceed(chain.request());
    Response.Builder newResponseBuilder = originalResponse.newBuilder();
    newResponseBuilder.body(new ProgressBody(originalResponse.body(), cache));
    return newResponseBuilder.build();
  }
}
