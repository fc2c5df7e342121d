package app.data;

import app.ui.FileDownloadTask;

public final class ProgressSource extends x9.k_2 {

  public final ProgressBody body;
  
  public ProgressSource(ProgressBody body, x9.h_2 delegate) {
    super(delegate);
    this.body = body;
  }

  @Override
  public long v(x9.f_2 f, long limit) {
    long result = super.v(f, limit);
    ProgressListener listener = body.listener;
    // End of stream (-1) is reported as zero bytes read; the total is the wrapped body's length.
    long current = result != -1 ? result : 0;
    ((FileDownloadTask) listener).reportProgress(current, body.delegate.w());
    return result;
  }
  
}
