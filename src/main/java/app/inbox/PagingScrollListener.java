package app.inbox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.galtafen.fragments.InboxFragment;

/**
 * Holds the owning fragment and the value passed as direction. ThreadContentFragment passes 1.
 * When a scroll brings the last row into sight, the next (older) page is loaded: direction 0 the
 * inbox's, while it can load more and is not loading; direction 1 the thread's, while it has more
 * and is not loading.
 */
public final class PagingScrollListener extends RecyclerView.OnScrollListener {
    public final int direction;
    public final GaltafenFragment owner;

    public PagingScrollListener(GaltafenFragment owner, int direction) {
        this.direction = direction;
        this.owner = owner;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int count = layoutManager.getItemCount();
        if (dy == 0 || count == 0 || layoutManager.findLastVisibleItemPosition() < count - 1)
            return;
        if (direction == 0) {
            InboxFragment fragment = (InboxFragment) owner;
            if (fragment.canLoadMore && !fragment.isLoading)
                InboxFragment.loadInbox(fragment, true);
        } else {
            ThreadContentFragment fragment = (ThreadContentFragment) owner;
            if (fragment.moreToLoad && !fragment.isLoading)
                fragment.loadMessages(true);
        }
    }
}
