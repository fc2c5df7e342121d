package app.runnable;

import app.inbox.ThreadContentFragment;

/**
 * A delayed action on one row of a list. kind 4: redraw the row of ThreadContentFragment's message
 * list (a message being sent changed state).
 */
public final class IndexedRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final Object owner;

    public IndexedRunnable(int position, int kind, Object owner) {
        this.position = position;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                ThreadContentFragment fragment = (ThreadContentFragment) owner;
                if (fragment.messagesList.getAdapter() != null) {
                    fragment.messagesList.getAdapter().notifyItemChanged(position);
                }
                break;
            }
        }
    }
}
