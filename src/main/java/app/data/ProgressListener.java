package app.data;

/**
 * Told about each read of a download: the bytes just read and the body's total length.
 */
public interface ProgressListener {

  void reportProgress(long bytesRead, long contentLength);

}
