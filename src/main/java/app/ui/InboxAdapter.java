/*
 * Binds inbox thread items to rows that InboxThreadViewHolder builds from one layout, with stable
 * ids taken from each item's id. Each bind sets the excerpt, time and subject and loads a sender
 * picture. It also styles the row as read or unread, colours a strip by category and highlights
 * the row at selectedPosition. A tap on the row goes to a RowClickListener that holds this
 * adapter, the holder and the item.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.data.ImageLoader;
import app.data.ImageManager;
import app.inbox.InboxItemClickListener;

import com.bumptech.glide.Glide;
import util.AppUtils;

import org.galtafen.app.R;
import org.galtafen.model.School;
import org.galtafen.model.messages.InboxItem;
import org.galtafen.model.messages.Sender;

public final class InboxAdapter extends RecyclerView.Adapter {
    public final int layoutId;
    public final Context context;
    /**
     * The list passed to the constructor, not a copy; positions index it directly.
     */
    public final List items;
    public final Fragment fragment;
    public final ItemClickCallback listener;
    /**
     * The position drawn with the hover colour; -1 matches no row, since positions start at 0.
     */
    public int selectedPosition = -1;

    /**
     * The fragment must be attached, because requireContext throws otherwise.
     */
    public InboxAdapter(Fragment fragment, ArrayList items, InboxItemClickListener listener) {
        this.fragment = fragment;
        this.context = fragment.requireContext();
        this.layoutId = R.layout.list_row_threads;
        this.items = items;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The item's id string is hashed to a long, so a thread keeps its id when the list is
        // reordered.
        InboxItem item = (InboxItem) this.items.get(position);
        return item.getItemId().hashCode();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InboxItem inboxItem = (InboxItem) this.items.get(position);
        InboxThreadViewHolder inboxThreadViewHolder = (InboxThreadViewHolder) holder;
        inboxThreadViewHolder.itemView.setOnClickListener(new RowClickListener(this, inboxThreadViewHolder, inboxItem, 0));
        inboxThreadViewHolder.threadExcerpt.setText(inboxItem.summaryText);
        inboxThreadViewHolder.threadTime.setText(AppUtils.formatTimestamp(true, inboxItem.sent));
        TextView threadSubject = inboxThreadViewHolder.threadSubject;
        threadSubject.setText(inboxItem.getSubjectOrRelatesTo());
        // Picture choice: a user sender gives its profile URL with the user placeholder. A contact
        // gives no URL and the user placeholder. Any other sender gets the school placeholder,
        // plus the school's logo URL when a school is set.
        int imageResId = R.drawable.icon_user_150;
        Sender sender = inboxItem.sender;
        String imageUrl = null;
        if (sender.user != null) {
            imageUrl = sender.user.getProfileUrl(this.context);
        } else if (sender.contact == null) {
            School school = sender.school;
            imageResId = R.drawable.school_placeholder;
            if (school != null) {
                imageUrl = school.getLogoPicUrl(this.context);
            }
        }
        ImageLoader.loadImage(this.context, (ImageManager) Glide.with(this.fragment), imageUrl, imageResId).into(inboxThreadViewHolder.threadImage);
        LinearLayout.LayoutParams layoutParamsForColour = (LinearLayout.LayoutParams) inboxThreadViewHolder.categoryColour.getLayoutParams();
        // read == 0 counts as unread: the blob shows, the subject is bold and the strip uses the
        // large width. Both branches set all three, so a recycled row never keeps an earlier row's
        // state.
        if (inboxItem.read == 0) {
            inboxThreadViewHolder.unreadBlob.setVisibility(View.VISIBLE);
            threadSubject.setTypeface(null, Typeface.BOLD);
            layoutParamsForColour.width = (int) this.context.getResources().getDimension(R.dimen.conversations_category_colour_width_large);
        } else {
            inboxThreadViewHolder.unreadBlob.setVisibility(View.GONE);
            threadSubject.setTypeface(null, Typeface.NORMAL);
            layoutParamsForColour.width = (int) this.context.getResources().getDimension(R.dimen.conversations_category_colour_width_small);
        }
        inboxThreadViewHolder.categoryColour.setLayoutParams(layoutParamsForColour);
        // Threads without a category get a white strip.
        if (inboxItem.category == null) {
            inboxThreadViewHolder.categoryColour.setBackgroundColor(Color.WHITE);
        } else {
            inboxThreadViewHolder.categoryColour.setBackgroundColor(inboxItem.category.getColour());
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inboxThreadViewHolder.threadLayout.getLayoutParams();
        // The left margin is the left-margin dimension minus the strip width. For example, 24px
        // with an 8px strip gives 16px, and with a 4px strip gives 20px. The other three margins
        // come straight from dimensions.
        layoutParams.setMargins((int) (this.context.getResources().getDimension(R.dimen.conversations_category_rl_left_margin) - layoutParamsForColour.width), (int) this.context.getResources().getDimension(R.dimen.conversations_category_rl_top_margin), (int) this.context.getResources().getDimension(R.dimen.conversations_category_rl_right_margin), (int) this.context.getResources().getDimension(R.dimen.conversations_category_rl_bottom_margin));
        inboxThreadViewHolder.threadLayout.setLayoutParams(layoutParams);
        boolean shouldHover = false;
        if (position == this.selectedPosition) {
            shouldHover = true;
        }
        // Set on every bind, so a recycled row loses the highlight once its position is no longer
        // the selected one.
        inboxThreadViewHolder.itemView.setBackgroundColor(shouldHover ? this.context.getResources().getColor(R.color.cellHover) : this.context.getResources().getColor(android.R.color.transparent));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is not consulted.
        return new InboxThreadViewHolder(LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false));
    }
}
