package app.data;

import app.ui.FileDownloadTask;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class ProgressInterceptor implements Interceptor {
  
  public final FileDownloadTask downloadTask;

  public ProgressInterceptor(FileDownloadTask downloadTask) {
    this.downloadTask = downloadTask;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    // Gets the original response, then swaps its body for a ProgressBody so reading it reports
    // progress to the download task.
    Response originalResponse = chain.proceed(chain.request());
    Response.Builder newResponseBuilder = originalResponse.newBuilder();
    newResponseBuilder.body(new ProgressBody(originalResponse.body(), downloadTask));
    return newResponseBuilder.build();
  }
}
