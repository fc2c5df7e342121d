/*
 * Forwarding source that reports each read to the owning body's listener.
 */
package app.data;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public final class ProgressSource extends ForwardingSource {

  public final ProgressBody body;
  
  public ProgressSource(ProgressBody body, Source delegate) {
    super(delegate);
    this.body = body;
  }

  @Override
  public long read(Buffer sink, long limit) throws IOException {
    long result = super.read(sink, limit);
    // A read at end of stream (-1) is reported as 0 bytes; the total is -1 when the length is
    // unknown.
    long current = result != -1 ? result : 0;
    body.listener.reportProgress(current, body.delegate.contentLength());
    return result;
  }
  
}
