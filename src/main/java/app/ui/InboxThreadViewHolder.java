/*
 * Looks up the views of one inbox thread row once, when InboxAdapter inflates list_row_threads, so
 * each bind reuses them. InboxAdapter changes categoryColour's width and threadLayout's margins
 * through their layout parameters, which it casts to LinearLayout.LayoutParams.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.galtafen.app.R;

public final class InboxThreadViewHolder extends RecyclerView.ViewHolder {
    /**
     * A plain View used as a strip; binding changes only its width and background colour.
     */
    public final View categoryColour;
    public final View itemView;
    public final RelativeLayout threadLayout;

    public final ImageView threadImage;
    public final ImageView unreadBlob;
    public final TextView threadExcerpt;
    public final TextView threadSubject;
    public final TextView threadTime;

    public InboxThreadViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.categoryColour = this.itemView.findViewById(R.id.vCategoryColour);
        this.threadLayout = (RelativeLayout) this.itemView.findViewById(R.id.rlThread);
        this.threadImage = (ImageView) this.itemView.findViewById(R.id.ivImage);
        this.threadTime = (TextView) this.itemView.findViewById(R.id.tvThreadTime);
        this.threadSubject = (TextView) this.itemView.findViewById(R.id.tvThreadSubject);
        this.unreadBlob = (ImageView) this.itemView.findViewById(R.id.ivUnreadBlob);
        this.threadExcerpt = (TextView) this.itemView.findViewById(R.id.tvThreadExcerpt);
    }
}
