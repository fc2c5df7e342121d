package app.ui;

import android.view.View;

import java.io.File;

import app.messages.MessageListItem;
import util.AppUtils;

import org.galtafen.model.messages.Attachment;

/**
 * Row taps of the recycler adapters, chosen by mode: 0 an inbox thread (InboxAdapter's listener),
 * 1 a school and 2 a dependent or header row (SchoolOrDependentAdapter's callback), 3 an attachment
 * (opens the downloaded file, or downloads it first).
 */
public final class RowClickListener implements View.OnClickListener {
    public final Object adapter;
    public final Object holder;
    public final Object item;
    public final int mode;

    public RowClickListener(Object adapter, Object holder, Object item, int mode) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                InboxThreadViewHolder holder = (InboxThreadViewHolder) this.holder;
                ((InboxAdapter) this.adapter).listener.onItemClick(holder.getBindingAdapterPosition(), this.item, view);
                return;
            }
            case 1:
            case 2: {
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = (androidx.recyclerview.widget.RecyclerView.ViewHolder) this.holder;
                ((SchoolOrDependentAdapter) this.adapter).clickCallback.onItemClick(holder.getBindingAdapterPosition(), this.item, view);
                return;
            }
            default: {
                MessageAdapter adapter = (MessageAdapter) this.adapter;
                AttachmentViewHolder holder = (AttachmentViewHolder) this.holder;
                MessageListItem item = (MessageListItem) this.item;
                Attachment attachment = item.attachment;
                File file = AppUtils.getDownloadedFile(attachment.url);
                // A file of exactly the attachment's size is complete; anything else is (re)loaded,
                // resuming from what is on disk.
                if (file.exists() && file.length() == attachment.size) {
                    adapter.openAttachment(file, attachment);
                    return;
                }
                holder.fileDownload.setVisibility(View.VISIBLE);
                FileDownloadTask task = new FileDownloadTask(adapter, adapter.app.httpClient, holder, file, item);
                adapter.downloadTask = task;
                task.execute((Object[]) new String[]{attachment.url, file.getPath()});
            }
        }
    }
}
