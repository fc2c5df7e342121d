/*
 * Runnable whose mode picks the job. Mode 0 slides the inbox activity's panel to its first item;
 * any other value refreshes a message thread and schedules the next refresh.
 */
package app.activity;

import org.galtafen.activities.InboxActivity;
import app.inbox.ThreadContentFragment;

public final class PollRunnable implements Runnable {

    public final Object target;
    public final int mode;

    public PollRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((InboxActivity) target).slidingMenu.panel.moveToItem(0, 0, true, false);
                break;
            default:
                // With no items yet, a full load runs; once items exist, pollChanges runs instead.
                // The next run is posted as refreshRunnable after the fetch is started.
                if (((ThreadContentFragment) target).listItems.size() > 0) {
                    ((ThreadContentFragment) target).pollChanges();
                } else {
                    ((ThreadContentFragment) target).loadMessages(false);
                }
                // Poll every 15 seconds.
                ((ThreadContentFragment) target).handler.postDelayed(((ThreadContentFragment) target).refreshRunnable, 15000);
                break;
        }
    }
}
