/*
 * Downloads a message attachment into a local file in the background, showing progress on the
 * holder's fileDownload bar. doInBackground runs download, which uses a cache-free copy of the
 * shared OkHttp client with a progress interceptor that calls reportProgress; that publishes byte
 * counts, which onProgressUpdate turns into a percentage. onPostExecute checks the result and file
 * size, then opens the attachment or logs the failure and deletes the file.
 */
package app.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import app.data.ProgressInterceptor;
import app.data.ProgressListener;
import app.messages.MessageListItem;
import app.dialogs.Alerts;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import remote.HttpClient;

public final class FileDownloadTask extends AsyncTask implements ProgressListener {
    public final MessageAdapter adapter;
    public final File file;
    public final AttachmentViewHolder holder;
    public final MessageListItem item;
    public final HttpClient client;
    /**
     * Counts attempts that failed with an IOException; the loop stops at 3 and the count appears
     * in log messages.
     */
    public int retries = 0;
    public boolean done = false;
    public IOException lastError = null;
    /**
     * Stays -1 until the first progress report supplies a total, and is kept from then on, even
     * across retries.
     */
    public long total = -1;
    public long downloaded = 0;

    public FileDownloadTask(MessageAdapter adapter, HttpClient httpClient, AttachmentViewHolder holder, File file, MessageListItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.file = file;
        this.item = item;
        this.client = httpClient;
    }

    // Downloads urls[0] into the file at urls[1], resuming with a Range header and retrying up to 3 times
    public final Object download(Object[] urls) {
        String url = ((String[])urls)[0];
        String filePath = ((String[])urls)[1];
        File targetFile = new File(filePath);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        ProgressInterceptor interceptor = new ProgressInterceptor(this);
        OkHttpClient sharedClient = this.client.client;
        // newBuilder leaves the shared client unchanged; only this copy drops the cache and adds
        // the progress interceptor.
        OkHttpClient.Builder newBuilder = sharedClient.newBuilder();
        newBuilder.cache(null);
        newBuilder.addNetworkInterceptor(interceptor);
        OkHttpClient downloadClient = newBuilder.build();
        // A 2xx answer ends the loop with done set, a non-2xx answer returns false at once without
        // retrying, and only IOExceptions lead to another try.
        while (!this.done && this.retries < 3 && !this.isCancelled()) {
            // Any file already on disk is resumed: with 5000 bytes present the header reads
            // bytes=5000-, and the one second pause spaces out the tries.
            if (targetFile.exists()) {
                builder.removeHeader("Range");
                builder.addHeader("Range", "bytes=" + targetFile.length() + "-");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            Request request = builder.build();
            Call call = downloadClient.newCall(request);
            try (Response response = call.execute()) {
                if (200 <= response.code() && response.code() < 300) {
                    // Only a 206 answer is the rest of the file; a 200 is the whole file again.
                    try (BufferedSink output = Okio.buffer(response.code() == HttpURLConnection.HTTP_PARTIAL ? Okio.appendingSink(targetFile) : Okio.sink(targetFile))) {
                        BufferedSource inputStream = response.body().source();
                        // Each read moves up to 8192 bytes into the sink's buffer;
                        // emitCompleteSegments writes out full segments, and closing the sink
                        // writes the rest.
                        while (inputStream.read(output.getBuffer(), 8192L) != -1L) {
                            output.emitCompleteSegments();
                        }
                    }
                    this.done = true;
                } else {
                    return Boolean.FALSE;
                }
            } catch (IOException e) {
                this.lastError = e;
                this.retries += 1;
            }
        }
        return done;
    }

    /**
     * Reached through the ProgressInterceptor built with this task; downloaded sums the increments
     * and the pair goes to onProgressUpdate on the UI thread.
     */
    public final void reportProgress(long increment, long total) {
        if (this.total == -1) {
            this.total = total;
        }
        this.downloaded += increment;
        publishProgress(new Long[]{this.downloaded, this.total});
    }

    @Override
    public final Object doInBackground(Object[] params) {
        return this.download(params);
    }

    /**
     * Only the progress bar is reset; a partly written file stays on disk.
     */
    @Override
    public final void onCancelled() {
        holder.fileDownload.setVisibility(View.GONE);
        holder.fileDownload.setProgress(0);
    }

    @Override
    public final void onPostExecute(Object result) {
        boolean success = (Boolean) result;
        // Success needs a true result and a file whose length equals the attachment's size, so a
        // short body that still returned 2xx fails here.
        if (success && this.file.length() == this.item.attachment.size) {
            if (this.retries != 0) {
                this.adapter.sendDeviceLog("File successfully downloaded after " + retries + " tries.");
            }
            this.adapter.openAttachment(this.file, this.item.attachment);
            this.adapter.notifyItemChanged(this.adapter.messages.indexOf(this.item));
        } else {
            String msg = "Download failed after " + retries + " tries";
            // Trace: three IOExceptions after 1000 of 4000 bytes give "Download failed after 3
            // tries. File size wrong, expected:4000 actual:1000. Last error was" followed by the
            // error and its stack trace.
            if (this.file.length() > 0) {
                msg = msg + ". File size wrong, expected:" + this.item.attachment.size + " actual:" + this.file.length();
            }
            if (this.lastError != null) {
                msg = msg + ". Last error was " + this.lastError.getClass().getName() + ": " + this.lastError.getMessage() + "\n" + Log.getStackTraceString(this.lastError);
            }
            this.adapter.sendDeviceLog(msg);
            // The file is removed on every failure, so the next download starts from zero instead
            // of resuming.
            this.file.delete();
            Alerts.show(this.adapter.context, "Oops!", "Sorry, something went wrong downloading the file. Please try again.");
        }
        holder.fileDownload.setVisibility(View.GONE);
        holder.fileDownload.setProgress(0);
    }

    @Override
    public final void onProgressUpdate(Object[] progress) {
        Long[] values = (Long[])progress;
        // Example: 2048 of 8192 bytes gives 0.25 and a progress of 25.
        double percent = ((double)values[0]) / ((double)values[1]);
        int progressInt = (int)(percent * 100);
        holder.fileDownload.setProgress(progressInt);
    }
}
