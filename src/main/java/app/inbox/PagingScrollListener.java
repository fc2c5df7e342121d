package app.inbox;

import app.scroll.BaseScrollListener;

/**
 * Holds the owning fragment and the value passed as direction. ThreadContentFragment passes 1.
 */
public final class PagingScrollListener extends BaseScrollListener {
    public final int direction;
    public final GaltafenFragment owner;

    public PagingScrollListener(GaltafenFragment owner, int direction) {
        this.direction = direction;
        this.owner = owner;
    }
}
