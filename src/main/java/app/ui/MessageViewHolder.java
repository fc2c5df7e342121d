/*
 * Holds the views of a chat message row; MessageAdapter creates it for both the own-message and
 * the other-sender layouts. Own-message binding uses reported and progress, and other-sender
 * binding uses messageSender and image. Both bindings set message, messageTime and otherNotes.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.galtafen.app.R;

public final class MessageViewHolder extends RecyclerView.ViewHolder {
    public final TextView otherNotes;
    public final TextView message;
    public final TextView messageSender;
    public final TextView messageTime;
    /**
     * The row view given to the superclass, kept under this name for setting click listeners.
     */
    public final View itemView;

    public final ImageView image;
    public final TextView reported;
    public final ProgressBar progress;

    public MessageViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.image = (ImageView) this.itemView.findViewById(R.id.ivImage);
        this.reported = (TextView) this.itemView.findViewById(R.id.tvReported);
        this.messageSender = (TextView) this.itemView.findViewById(R.id.tvMessageSender);
        this.message = (TextView) this.itemView.findViewById(R.id.tvMessage);
        this.messageTime = (TextView) this.itemView.findViewById(R.id.tvMessageTime);
        this.otherNotes = (TextView) this.itemView.findViewById(R.id.tvOtherNotes);
        this.progress = (ProgressBar) this.itemView.findViewById(R.id.pbMessage);
    }
}
