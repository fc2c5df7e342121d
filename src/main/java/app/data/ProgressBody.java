package app.data;

import app.ui.FileDownloadTask;

import k9.i0_2;
import k9.z_2;

/**
 * Forwards length and content type to the wrapped body; only the source is replaced.
 */
public final class ProgressBody extends i0_2 {

  public x9.r_2 progressSource;
  public final i0_2 delegate;
  public final ProgressListener listener;

  public ProgressBody(i0_2 delegate, FileDownloadTask listener) {
    this.delegate = delegate;
    this.listener = listener;
  }

  @Override
  public long w() {
    return delegate.w();
  }

  @Override
  public z_2 x() {
    return delegate.x();
  }

  @Override
  public x9.h_2 y() {
    // Wraps the delegate source once, so repeated calls share one progress-reporting source.
    if (progressSource == null) {
      progressSource = c3.h_2.c(new ProgressSource(this, delegate.y()));
    }
    return progressSource;
  }
  
}
