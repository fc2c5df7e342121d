/*
 * Wraps an OkHttp response body so every read goes through a ProgressSource that reports to the
 * download task; length and type pass through unchanged.
 */
package app.data;

import app.ui.FileDownloadTask;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public final class ProgressBody extends ResponseBody {

  public BufferedSource progressSource;
  public final ResponseBody delegate;
  public final ProgressListener listener;

  public ProgressBody(ResponseBody delegate, FileDownloadTask listener) {
    this.delegate = delegate;
    this.listener = listener;
  }

  @Override
  public long contentLength() {
    return delegate.contentLength();
  }

  @Override
  public MediaType contentType() {
    return delegate.contentType();
  }

  @Override
  public BufferedSource source() {
    // Built once and reused, so every caller reads the same buffered stream.
    if (progressSource == null) {
      progressSource = Okio.buffer(new ProgressSource(this, delegate.source()));
    }
    return progressSource;
  }
  
}
