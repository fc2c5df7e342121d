/*
 * Holds the views of one attachment row in a chat thread. They are looked up once, when
 * MessageAdapter inflates list_row_message_attachment for type 2 rows, and MessageAdapter fills
 * the name, detail line, icon and thumbnail on each bind.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.galtafen.app.R;

public final class AttachmentViewHolder extends RecyclerView.ViewHolder {
    public final TextView attachmentDetail;
    public final TextView attachmentName;
    public final ProgressBar fileDownload;
    public final TextView icon;
    /**
     * The same row view passed to the superclass, kept again under this name.
     */
    public final View itemView;

    public final TextView placeholderIcon;
    public final ImageView thumbnail;

    public AttachmentViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.placeholderIcon = (TextView) this.itemView.findViewById(R.id.tvPlaceholderIcon);
        this.thumbnail = (ImageView) this.itemView.findViewById(R.id.ivThumbnail);
        this.icon = (TextView) this.itemView.findViewById(R.id.tvIcon);
        this.attachmentName = (TextView) this.itemView.findViewById(R.id.tvAttachmentName);
        this.attachmentDetail = (TextView) this.itemView.findViewById(R.id.tvAttachmentDetail);
        this.fileDownload = (ProgressBar) this.itemView.findViewById(R.id.pbFileDownload);
    }

}
