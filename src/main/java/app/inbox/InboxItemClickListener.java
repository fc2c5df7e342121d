/*
 * Handles taps on inbox rows and the closing of the report tooltip for an InboxFragment. A row tap
 * makes the item active in shared state and has the host activity open the conversation. It then
 * stamps the item as read locally and moves the adapter's highlight to the tapped row.
 */
package app.inbox;

import android.view.View;

import androidx.annotation.NonNull;

import app.ui.InboxAdapter;
import app.ui.ItemClickCallback;

import org.galtafen.activities.InboxActivity;
import org.galtafen.fragments.InboxFragment;
import org.galtafen.model.messages.InboxItem;

public final class InboxItemClickListener implements ItemClickCallback, tooltip.TooltipView.Callback {
    public final InboxFragment fragment;

    public InboxItemClickListener(@NonNull InboxFragment fragment, int id) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(Integer position, Object item, View view) {
        InboxItem inboxItem = (InboxItem) item;
        // Cleared before opening, because ThreadContentFragment.onResume resets the whole pane
        // when this flag is set.
        fragment.galtafen.conversationClosed = false;
        // Set before openConversation, because ThreadContentFragment.updateItemViews takes the
        // item from this state rather than from an argument.
        fragment.galtafen.state.setActiveInboxItem(inboxItem);

        ((InboxActivity) fragment.threadChangeListener).openConversation(inboxItem);

        // Mark as read locally
        inboxItem.read = System.currentTimeMillis();

        InboxAdapter adapter = (InboxAdapter) fragment.inboxList.getAdapter();
        // selectedPosition is -1 when no row was selected. Only the old row and the new row are
        // redrawn: moving from row 2 to row 5 refreshes just those two rows.
        int lastSelectedPosition = adapter.selectedPosition;
        adapter.selectedPosition = position;

        // Uncheck previous visually
        if (lastSelectedPosition != -1)
            adapter.notifyItemChanged(lastSelectedPosition);
        adapter.notifyItemChanged(position);
    }

    public InboxItemClickListener(@NonNull InboxFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The report tooltip was closed: its runnable records that it has been shown.
     */
    @Override
    public final void onTooltipClose(tooltip.TooltipView view) {
        if (fragment.tooltipRunnable != null)
            fragment.handler.post(fragment.tooltipRunnable);
    }
}
